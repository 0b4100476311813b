/*
 * Holds a partial set of text and box style properties, where -1 for an int and null for an object
 * mean "not set", so styles can be layered one over another. mergeFrom lays another style's set
 * properties over this one. Margin, padding and border insets are added edge by edge rather than
 * replaced, and the font size can step up or down by one. getFont turns the face, bold, italic and
 * size fields into an AWT Font, getting the point size from HtmlView.indexToSize. Constructors
 * given an alias register the new instance in the shared static styles table under that key. The
 * static int fields are the codes these properties hold.
 */
package com.mirono;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.util.Hashtable;

class FontStyle implements Cloneable {
	/**
	 * Also 3 (ITALIC_OFF) for explicitly off; getFont sets Font.ITALIC only for 1, so oblique and
	 * off both give an upright font.
	 */
	int italic = -1; // -1 = not set, 1 = on, 2 = oblique
	int wordSpacing = -1;
	int indentWidth = -1;
	int minWidth = -1;
	int maxWidth = -1;
	int textAlign = -1;
	int lineHeight = -1;
	int display = -1;
	int listType = -1;
	int listStyle = -1;
	int width = -1;
	int height = -1;
	int descent = -1;
	int verticalAlign = -1;
	int borderWidth = -1;
	int cellSpacing = -1;
	int whiteSpace = -1;
	int floatSide = -1;
	int clearSide = -1;
	/**
	 * getFont sets Font.BOLD only for BOLD_ON (1), so BOLD_BOLDER (2) yields a plain weight there.
	 */
	int bold = -1;
	int strike = -1;

	/**
	 * For each of these colours, null means unset, and mergeFrom keeps this style's value when the
	 * input's is null.
	 */
	Color borderColor;
	Color backgroundColor;
	Color color;

	Image backgroundImage;

	Image listImage;

	Insets margin; // merged by adding top, left, bottom, right
	Insets padding;
	Insets borderInsets;

	String faceName = null;
	String alias;

	/**
	 * Size index 1 to 7, or SIZE_LARGER (8) / SIZE_SMALLER (9) as relative steps that mergeFrom
	 * applies to the current index instead of storing.
	 */
	int fontSize = -1;
	int zIndex = -1;

	/**
	 * Object.clone makes a shallow copy, so the Insets, Colors and Images stay shared; because
	 * mergeFrom adds into margin, padding and borderInsets in place, merging into either copy
	 * changes those Insets in both.
	 */
	public Object clone() throws CloneNotSupportedException, OutOfMemoryError {

		return super.clone( );

	}

	/**
	 * Style bits come from exact codes: bold 1 and italic 2 give Font.BOLD only. fontSize goes to
	 * HtmlView.indexToSize unchanged, so an unset -1 or a relative 8 or 9 reaches it as is.
	 */
	public Font getFont() {

		return new Font(faceName, (bold == (BOLD_ON) ? Font.BOLD : 0) | (italic == (ITALIC_ON) ? Font.ITALIC : 0), HtmlView.indexToSize(fontSize));

	}

	/**
	 * Layering rule: a property set in input replaces this one, an unset one leaves this value
	 * alone; alias is never merged.
	 */
	public void mergeFrom(FontStyle input) {

		if (input.faceName != null) faceName = input.faceName;
		if (input.italic != -1) italic = input.italic;
		if (input.strike != -1) strike = input.strike;
		if (input.bold != -1) bold = input.bold;
		// Relative steps stay within 1..7: from 7, SIZE_LARGER stays 7; from 3, SIZE_SMALLER gives
		// 2. An unset -1 passes the "< 7" test, so SIZE_LARGER turns it into 0, while SIZE_SMALLER
		// leaves it at -1.
		if (input.fontSize != -1) { if (input.fontSize == SIZE_LARGER) { if (fontSize < 7) fontSize++; } else if (input.fontSize == SIZE_SMALLER) { if (fontSize > 1) fontSize--; } else fontSize = input.fontSize; }
		if (input.color != null) color = input.color;
		if (input.backgroundColor != null) backgroundColor = input.backgroundColor;
		if (input.backgroundImage != null) backgroundImage = input.backgroundImage;
		if (input.width != -1) width = input.width;
		if (input.height != -1) height = input.height;
		if (input.descent != -1) descent

		= input.descent;
		if (input.verticalAlign != -1) verticalAlign = input.verticalAlign;
		if (input.borderWidth != -1) borderWidth = input.borderWidth;
		if (input.cellSpacing != -1) cellSpacing = input.cellSpacing;
		if (input.listStyle != -1) listStyle = input.listStyle;
		if (input.listType != -1) listType = input.listType;
		if (input.whiteSpace != -1) whiteSpace = input.whiteSpace;
		if (input.floatSide != -1) floatSide = input.floatSide;
		if (input.clearSide != -1) clearSide = input.clearSide;
		// Margins accumulate: an existing top of 5 plus an input top of 10 gives 15, and a missing
		// margin starts from zero insets. The input's Insets object is never stored, so later
		// changes to it don't reach this style.
		if (input.margin != null) { if (margin == null) { margin = new Insets(0, 0, 0, 0);}; margin.top += input.margin.top; margin.left += input.margin.left; margin.bottom += input.margin.bottom; margin.right += input.margin.right; }
		// Padding here, and border insets on the next line, add up edge by edge exactly as margin
		// does.
		if (input.padding != null) { if (padding == null) { padding = new Insets(0, 0, 0, 0);}; padding.top += input.padding.top; padding.left += input.padding.left; padding.bottom += input.padding.bottom; padding.right += input.padding.right; }
		if (input.borderInsets != null) { if (borderInsets == null) { borderInsets = new Insets(0, 0, 0, 0);}; borderInsets.top += input.borderInsets.top; borderInsets.left += input.borderInsets.left; borderInsets.bottom += input.borderInsets.bottom; borderInsets.right += input.borderInsets.right; }
		if (input.borderColor != null) borderColor = input.borderColor;
		if (input.maxWidth != -1) maxWidth = input.maxWidth;
		if (input.textAlign != -1) textAlign = input.textAlign;
		if (input.lineHeight != -1) lineHeight = input.lineHeight;
		if (input.indentWidth != -1) indentWidth = input.indentWidth;
		if (input.display != -1) display = input.display;
		if (input.minWidth != -1) minWidth = input.minWidth;
		if (input.wordSpacing != -1) wordSpacing = input.wordSpacing;
		if (input.listImage != null) listImage = input.listImage;
		if (input.zIndex != -1) zIndex = input.zIndex;

	}

	/**
	 * Returns every property apart from alias to unset (-1 or null) so the instance can be reused;
	 * its entry in styles, if any, is left in place.
	 */
	public void reset() {
		faceName = null;
		italic = -1;
		strike = -1;
		bold = -1;
		fontSize = -1;
		color = null;
		backgroundColor = null;
		backgroundImage = null;
		width = -1;
		height = -1;
		descent = -1;
		verticalAlign = -1;
		borderWidth = -1;
		cellSpacing = -1;
		listStyle = -1;
		listType = -1;
		whiteSpace = -1;
		floatSide = -1;
		clearSide = -1;;
		margin = null;
		padding = null;
		borderInsets = null;
		borderColor = null;
		maxWidth = -1;
		textAlign = -1;
		lineHeight = -1;
		indentWidth = -1;
		display = -1;
		minWidth = -1;
		wordSpacing = -1;
		listImage = null;
		zIndex = -1;
	}

	/**
	 * Sets every property except alias, then registers this instance in styles under alias,
	 * replacing any style already stored with that key; a null alias makes Hashtable.put throw
	 * NullPointerException.
	 */
	public FontStyle(String faceName, int italic, int strike, int bold, int fontSize, Color color, Color backgroundColor, Image backgroundImage, int width, int height, int descent, int verticalAlign, int borderWidth, int cellSpacing, int listStyle, int listType, int whiteSpace, int floatSide, int clearSide, Insets margin, Insets padding, Insets borderInsets, Color borderColor, int maxWidth, int textAlign, int lineHeight, int indentWidth, int display, int minWidth, int wordSpacing, Image listImage, int zIndex, String alias) {

		this.faceName = faceName;
		this.italic = italic;
		this.strike = strike;
		this.bold = bold;
		this.fontSize = fontSize;
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.backgroundImage = backgroundImage;
		this.width = width;
		this.height = height;
		this.descent = descent;
		this.verticalAlign = verticalAlign;
		this.borderWidth = borderWidth;
		this.cellSpacing = cellSpacing;
		this.listStyle = listStyle;
		this.listType = listType;
		this.whiteSpace = whiteSpace;
		this.floatSide = floatSide;
		this.clearSide = clearSide;;
		this.margin = margin;
		this.padding = padding;
		this.borderInsets = borderInsets;
		this.borderColor = borderColor;
		this.maxWidth = maxWidth;
		this.textAlign = textAlign;
		this.lineHeight = lineHeight;
		this.indentWidth = indentWidth;
		this.display = display;
		this.minWidth = minWidth;
		this.wordSpacing = wordSpacing;
		this.listImage = listImage;
		this.zIndex = zIndex;
		styles.put(alias, this);

	}

	/**
	 * Same as the full constructor, but display, minWidth, wordSpacing, listImage and zIndex stay
	 * unset.
	 */
	public FontStyle(String faceName, int italic, int strike, int bold, int fontSize, Color color, Color backgroundColor, Image backgroundImage, int width, int height, int descent, int verticalAlign, int borderWidth, int cellSpacing, int listStyle, int listType, int whiteSpace, int floatSide, int clearSide, Insets margin, Insets padding, Insets borderInsets, Color borderColor, int maxWidth, int textAlign, int lineHeight, int indentWidth, String alias) {

		this.faceName = faceName;
		this.italic = italic;
		this.strike = strike;
		this.bold = bold;
		this.fontSize = fontSize;
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.backgroundImage = backgroundImage;
		this.width = width;
		this.height = height;
		this.descent = descent;
		this.verticalAlign = verticalAlign;
		this.borderWidth = borderWidth;
		this.cellSpacing = cellSpacing;
		this.listStyle = listStyle;
		this.listType = listType;
		this.whiteSpace = whiteSpace;
		this.floatSide = floatSide;
		this.clearSide = clearSide;;
		this.margin = margin;
		this.padding = padding;
		this.borderInsets = borderInsets;
		this.borderColor = borderColor;
		this.maxWidth = maxWidth;
		this.textAlign = textAlign;
		this.lineHeight = lineHeight;
		this.indentWidth = indentWidth;
		styles.put(alias, this);

	}

	/**
	 * Sets the font, colour and basic box fields up to clearSide; margins, borders, alignment and
	 * every later field stay unset.
	 */
	public FontStyle(String faceName, int italic, int strike, int bold, int fontSize, Color color, Color backgroundColor, Image backgroundImage, int width, int height, int descent, int verticalAlign, int borderWidth, int cellSpacing, int listStyle, int listType, int whiteSpace, int floatSide, int clearSide, String alias) {

		this.faceName = faceName;
		this.italic = italic;
		this.strike = strike;
		this.bold = bold;
		this.fontSize = fontSize;
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.backgroundImage = backgroundImage;
		this.width = width;
		this.height = height;
		this.descent = descent;
		this.verticalAlign = verticalAlign;
		this.borderWidth = borderWidth;
		this.cellSpacing = cellSpacing;
		this.listStyle = listStyle;
		this.listType = listType;
		this.whiteSpace = whiteSpace;
		this.floatSide = floatSide;
		this.clearSide = clearSide;;
		styles.put(alias, this);

	}

	/**
	 * Sets only the font fields, colours, background image, width, height and descent; the rest
	 * stay unset.
	 */
	public FontStyle(String faceName, int italic, int strike, int bold, int fontSize, Color color, Color backgroundColor, Image backgroundImage, int width, int height, int descent, String alias) {

		this.faceName = faceName;
		this.italic = italic;
		this.strike = strike;
		this.bold = bold;
		this.fontSize = fontSize;
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.backgroundImage = backgroundImage;
		this.width = width;
		this.height = height;
		this.descent = descent;
		styles.put(alias, this);

	}

	/**
	 * Font-only style: face, italic, strike, bold and size are set, everything else stays unset.
	 */
	public FontStyle(String faceName, int italic, int strike, int bold, int fontSize, String alias) {

		this.faceName = faceName;
		this.italic = italic;
		this.strike = strike;
		this.bold = bold;
		this.fontSize = fontSize;
		styles.put(alias, this);

	}

	/**
	 * Registers an all-unset style under alias, to be filled in through its fields.
	 */
	public FontStyle(String alias) {

		styles.put(alias, this);

	}

	/**
	 * All-unset style that, unlike the other constructors, is not put into styles.
	 */
	public FontStyle() {
	}

	/**
	 * Registry shared by all instances and keyed by alias; each aliased constructor adds or
	 * replaces its entry, and nothing here removes one.
	 */
	static Hashtable styles = new Hashtable();

	/**
	 * All three equal 0, so none collides with -1, the not-set marker.
	 */
	static int NULL_ZERO = 0;
	static int UNSET_ZERO = 0;
	static int DEFAULT_ZERO = 0;

	static int BOLD_ON = +1; // 1 = on
	static int BOLD_BOLDER = +2; // 2 = bolder

	static int UNDERLINE_ON = +1;

	static int ITALIC_ON = +1; // 1 = on
	static int ITALIC_OBLIQUE = +2; // 2 = oblique
	static int ITALIC_OFF = +3; // 3 = off

	static int SIZE_1 = +1;
	static int SIZE_2 = +2;
	static int SIZE_3 = +3;
	static int SIZE_4 = +4;
	static int SIZE_5 = +5;
	static int SIZE_6 = +6;
	static int SIZE_7 = +7;
	/**
	 * Relative codes that mergeFrom reads as steps from the current size, not as absolute sizes.
	 */
	static int SIZE_LARGER = +8;
	static int SIZE_SMALLER = +9;

	static int FLOAT_LEFT = +1;
	static int FLOAT_RIGHT = +2;
	static int FLOAT_NONE = +3;
	static int FLOAT_CENTER = +4;

	static int VALIGN_TOP = +1;
	static int VALIGN_BOTTOM = +2;

	static int LIST_DISC = +1;
	static int LIST_CIRCLE = +2;
	static int LIST_SQUARE = +3;
	static int LIST_DECIMAL = +4;
	static int DECORATION_SUPER = +5;
	static int DECORATION_SUB = +6;

	static int DISPLAY_BLOCK = +1;
	static int DISPLAY_INLINE = +2;
	static int DISPLAY_LIST_ITEM = +3;
	static int DISPLAY_TABLE = +4;
	static int DISPLAY_TABLE_CELL = +5;
	static int DISPLAY_NONE = +6;
	static int DISPLAY_FLEX = +7;
	static int DISPLAY_INLINE_BLOCK = +8;

	static int SPACE_NORMAL = +1;
	static int SPACE_PRE = +2;
	static int SPACE_NOWRAP = +3;;

	static int CASE_NONE = +1;
	static int CASE_UPPER = +2;
	static int CASE_LOWER = +3;
	static int CASE_CAPITAL = +4;

	static int ALIGN_LEFT = +1;
	static int ALIGN_CENTER = +2;
	static int ALIGN_RIGHT = +3;
	static int ALIGN_JUSTIFY = +4;

	/**
	 * CLEAR_ codes start at 5, so they never equal FLOAT_ codes 1 to 4.
	 */
	static int CLEAR_LEFT = +5;
	static int CLEAR_RIGHT = +6;
	static int CLEAR_BOTH = +7;
	static int CLEAR_NONE = +8;

	static int BORDER_SOLID = +1;
	static int BORDER_DASHED = +2;
	static int BORDER_DOTTED = +3;

	static int WRAP_ON = +1;
	static int WRAP_OFF = +2;

	static int UNIT_PX = +1;
	static int UNIT_PT = +2;
	static int UNIT_EM = +3;
	static int UNIT_PERCENT = +4;
	static int UNIT_INCH = +5;
	static int UNIT_CM = +6;
	static int UNIT_MM = +7;
	static int UNIT_PICA = +8;

	static int POS_FIRST = +1;
	static int POS_SECOND = +2;

}
