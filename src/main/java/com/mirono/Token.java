package com.mirono;

import java.util.Vector;

	/**
	 * One laid-out piece of text with its style, metrics and position; LineList assigns index,
	 * line and column. tagSpec lists the enclosing tag names, each followed by a comma. Every tag
	 * query dereferences tagSpec, so it must be non-null.
	 */
	class Token {

		String name;
		String tagSpec;

		String text;

		FontStyle style;

		int width;
		int height;
		int ascent;
		int descent;
		int leading;
		int baseline;
		int x, y;

		Vector children;

		char character;

		int index;
		int line = 0;
		int column = 0;

		String href;

		boolean hasBreak = false;

		Token copy() {
			return this;
		}

		/**
		 * Picks whichever tag name starts latest in tagSpec.
		 */
		String codeTag() {

			int startTag = Math.max(tagSpec.indexOf("CODE,"), -1);
			startTag = Math.max(tagSpec.indexOf("KBD,"), startTag);
			startTag = Math.max(tagSpec.indexOf("TT,"), startTag);

			// Cuts up to the following comma. For example, "B,CODE," gives "CODE".
			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isCode() {

			return (tagSpec.indexOf("CODE,") > -1 || tagSpec.indexOf("KBD,") > -1 || tagSpec.indexOf("TT,") > -1);
		}

		String strikeTag() {

			int startTag = Math.max(tagSpec.indexOf("DEL,"), -1);
			startTag = Math.max(tagSpec.indexOf("SAMP,"), startTag);
			startTag = Math.max(tagSpec.indexOf("S,"), startTag);
			startTag = Math.max(tagSpec.indexOf("STRIKE,"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isStrike() {

			return (tagSpec.indexOf("DEL,") > -1 || tagSpec.indexOf("SAMP,") > -1 || tagSpec.indexOf("S,") > -1 || tagSpec.indexOf("STRIKE,") > -1);
		}

		String underlineTag() {

			int startTag = Math.max(tagSpec.indexOf("U,"), -1);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isUnderline() {

			return (tagSpec.indexOf("U,") > -1);
		}

		String italicTag() {

			int startTag = Math.max(tagSpec.indexOf("CITE,"), -1);
			startTag = Math.max(tagSpec.indexOf("DFN,"), startTag);
			startTag = Math.max(tagSpec.indexOf("EM,"), startTag);
			startTag = Math.max(tagSpec.indexOf("INS,"), startTag);
			startTag = Math.max(tagSpec.indexOf("VAR,"), startTag);
			startTag = Math.max(tagSpec.indexOf("I,"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isItalic() {

			return (tagSpec.indexOf("CITE,") > -1 || tagSpec.indexOf("DFN,") > -1 || tagSpec.indexOf("EM,") > -1 || tagSpec.indexOf("INS,") > -1 || tagSpec.indexOf("VAR,") > -1 || tagSpec.indexOf("I,") > -1);
		}

		String boldTag() {

			int startTag = Math.max(tagSpec.indexOf("STRONG,"), -1);
			startTag = Math.max(tagSpec.indexOf("B,"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isLink() {

			return (tagSpec.indexOf("A,") > -1);
		}

		boolean isBold() {

			return (tagSpec.indexOf("STRONG,") > -1 || tagSpec.indexOf("B,") > -1);
		}

		Token() {
		}
	}
