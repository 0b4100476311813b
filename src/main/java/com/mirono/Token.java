/*
 * Carries one laid-out piece of text: its position, metrics and style, its place in LineList
 * (index, line, column) and tagSpec, a list of enclosing tag names, each followed by a comma. The
 * is-methods test tagSpec for whole names, and the tag-methods return the matching name itself.
 */
package com.mirono;

import java.util.Vector;

	class Token {

		String link;
		String tagSpec;

		String blockType;

		FontStyle style;

		int leading;
		int descent;
		int ascent;
		int width;
		int y;
		int x;
		int end, start;

		Vector tagStack;

		char character;

		int index;
		int line = 0;
		int column = 0;

		String markup;

		boolean highlighted = false;

		/**
		 * Returns this token itself, not a new one, so LineList.clone ends up sharing tokens.
		 */
		Token copy() {
			return this;
		}

		/**
		 * Where the whole tag name stands in a list of names each followed by a comma, or -1:
		 * "LI," holds no "I".
		 */
		static int tagIndex(String tags, String tagName) {

			return ("," + tags).indexOf("," + tagName + ",");
		}

		int tagIndex(String tagName) {

			return tagIndex(tagSpec, tagName);
		}

		/**
		 * Among CODE, KBD and TT, the name standing furthest right wins: "CODE,TT," gives "TT".
		 * null when none is present.
		 */
		String codeTag() {

			int startTag = Math.max(tagIndex("CODE"), -1);
			startTag = Math.max(tagIndex("KBD"), startTag);
			startTag = Math.max(tagIndex("TT"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isCode() {

			return (tagIndex("CODE") > -1 || tagIndex("KBD") > -1 || tagIndex("TT") > -1);
		}

		String strikeTag() {

			int startTag = Math.max(tagIndex("DEL"), -1);
			startTag = Math.max(tagIndex("SAMP"), startTag);
			startTag = Math.max(tagIndex("S"), startTag);
			startTag = Math.max(tagIndex("STRIKE"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isStrike() {

			return (tagIndex("DEL") > -1 || tagIndex("SAMP") > -1 || tagIndex("S") > -1 || tagIndex("STRIKE") > -1);
		}

		String underlineTag() {

			int startTag = Math.max(tagIndex("U"), -1);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isUnderline() {

			return (tagIndex("U") > -1);
		}

		/**
		 * Same rule over six names: "EM,I," gives "I".
		 */
		String italicTag() {

			int startTag = Math.max(tagIndex("CITE"), -1);
			startTag = Math.max(tagIndex("DFN"), startTag);
			startTag = Math.max(tagIndex("EM"), startTag);
			startTag = Math.max(tagIndex("INS"), startTag);
			startTag = Math.max(tagIndex("VAR"), startTag);
			startTag = Math.max(tagIndex("I"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isItalic() {

			return (tagIndex("CITE") > -1 || tagIndex("DFN") > -1 || tagIndex("EM") > -1 || tagIndex("INS") > -1 || tagIndex("VAR") > -1 || tagIndex("I") > -1);
		}

		String boldTag() {

			int startTag = Math.max(tagIndex("STRONG"), -1);
			startTag = Math.max(tagIndex("B"), startTag);

			return (startTag > -1 ? tagSpec.substring(startTag, tagSpec.indexOf(',', startTag)) : null);
		}

		boolean isLink() {

			return (tagIndex("A") > -1);
		}

		boolean isBold() {

			return (tagIndex("STRONG") > -1 || tagIndex("B") > -1);
		}

		Token() {
		}
	}
