/*
 * Snapshots HtmlView's pen position, working style, text position, line size and content size, and
 * restore writes them back. restore first trims the document. It finds the last line holding a
 * token with a non-zero character, drops any later lines, cuts that line after the token and
 * truncates items after its index. It then rebuilds font and metrics from the saved style, clears
 * list counters and the tag stack, and marks the view as ended mid-line.
 */
package com.mirono;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

class LayoutState {

		int position;
		FontStyle style;
		Dimension size;
		Dimension boxSize;
		Point origin;

		private final HtmlView doc;

		void restore(Graphics g) {

			// Find the last line that isn't empty, then the index of the last non-zero token in that line

			int line = doc.document.lines.length - 1;
			int last = -1, test = -1;
			// A trailing empty line forces a new, shorter lines array; otherwise the existing
			// array is edited in place.
			boolean grabLine = (doc.document.lines[doc.document.lines.length - 1].length == 0 ? true : false);
			Token[] temp = null;

			while (line >= 0 && last == -1) {

				temp = doc.document.lines[line];

				if (temp.length > 0) for (last = temp.length - 1; last >= 0; last--) {

					if (temp[last].character != 0) {

						test = temp[last].index;

						break;

					}
				}

				if (last == -1) { line--; grabLine = true; } // no non-control tokens on this line, so find another

			}

			Token[][] fixLines;

			if (grabLine) {

				fixLines = new Token[line + 1][];

				if (line > 0) System.arraycopy(doc.document.lines, 0, fixLines, 0 , line);

			} else fixLines = doc.document.lines;

			Token[] fixTokens = new Token[last + 1];

			System.arraycopy(temp, 0, fixTokens, 0, last + 1);

			fixLines[line] = fixTokens;

			fixTokens = new Token[test + 1];

			System.arraycopy(doc.document.items, 0, fixTokens, 0, test + 1);

			doc.document.lines = fixLines;
			doc.document.items = fixTokens;
			doc.penPosition = new Point(origin);
			doc.workStyle = style;
			doc.textPos = position;
			doc.lineSize = boxSize;
			doc.contentSize = new Dimension(size);
			doc.currentFont = style.getFont();
			g.setFont(doc.currentFont);
			doc.metrics = g.getFontMetrics();

			doc.listCounters = new int[0];

			doc.atLineStart = false;
			doc.lineStarted = true;
			doc.atEnd = true;

			doc.tagStack.removeAllElements();

			doc.ascent = doc.metrics.getAscent();
			doc.descent = doc.metrics.getDescent();
			doc.leading = doc.metrics.getLeading();

		}

		LayoutState(HtmlView doc) {

			this.doc = doc;

			// The Point and Dimensions are copied so later changes to the view's objects leave the
			// snapshot intact; style is kept by reference.
			origin = new Point(doc.penPosition);
			style = doc.workStyle;
			position = doc.textPos;

			boxSize = new Dimension(doc.lineSize);

			size = new Dimension(doc.contentSize);

		}

	}
