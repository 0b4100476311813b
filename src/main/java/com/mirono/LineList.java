/*
 * Stores laid-out tokens twice: as a flat items array in insertion order and as a lines array of
 * rows. addItem and addItems append to both and stamp each token's index, line and column.
 * markDirty defers starting a new row until the next append, which then calls addLine. Every
 * append reallocates both arrays. The very first token, and the first after each new row, get a
 * copy of the document's tag stack.
 */
package com.mirono;

class LineList {

   Token[][] lines; // by line first, then column
   Token[] items; // linear list of all tokens
   String name;
   HtmlView document;
   private boolean dirty; // marks the need for a new line

   /**
    * Lines are compared by their first token's y: with rows starting at y 0, 15 and 30, offset 30
    * returns 2.
    */
   int findLine(int offset) { // finds the first line that is empty or starts at or past the given offset

      for (int i = 0; i < lines.length; i++)

         if (lines[i].length == 0 || lines[i][0].y >= offset) return i;

      return lines.length - 1; // if not found, just returns the last line

   }

   /**
    * Token.copy returns the same token, so the clone's arrays are new but hold the same Token
    * objects as this list.
    */
   public Object clone() {
    	LineList newList = new LineList(this.document,this.name);
    	newList.items = new Token[items.length];
    	for (int i = 0; i < items.length; i++) {
        	newList.items[i] = items[i].copy();
    	}
		newList.lines = new Token[lines.length][];
    	for (int i = 0; i < lines.length; i++) {
    		newList.lines[i] = new Token [lines[i].length];
    		for(int j = 0; j < lines[i].length; j++){
				newList.lines[i][j] = lines[i][j].copy();
    		}
    	}
        return newList;
    }

	void clear() {
      items = new Token[0];
      lines = new Token[1][0];
	}

   void markDirty() { dirty = true; }

   void addLine() {

      dirty = false;
      Token[][] oldLines = lines;
      lines = new Token[oldLines.length + 1][0];
      System.arraycopy(oldLines, 0, lines, 0, oldLines.length);
      lines[lines.length - 1] = new Token[0];

      for (int i = 0; i < lines[lines.length - 2].length; i++) {

         lines[lines.length - 2][i].line = (lines.length - 2);
         lines[lines.length - 2][i].column = i;

      }
   }

   void addItem(Token item) {

      // True when a new row is pending or the list is empty, the two cases that need a tag stack.
      boolean setStack = (!dirty && items.length != 0 ? false : true);

      if (dirty) addLine();

      if (setStack) item.tagStack = document.copyTagStack();

      item.index = items.length;
      item.line = (lines.length - 1);

      Token[] oldItems = items;
      items = new Token[oldItems.length + 1];
      System.arraycopy(oldItems, 0, items, 0, oldItems.length);
      items[items.length - 1] = item;

      Token[] oldTokens = lines[lines.length - 1];
      lines[lines.length - 1] = new Token[oldTokens.length + 1];
      System.arraycopy(oldTokens, 0, lines[lines.length - 1], 0, oldTokens.length);
      lines[lines.length - 1][lines[lines.length - 1].length - 1] = item;

      item.column = lines[lines.length - 1].length - 1;
   }

   /**
    * Only in[0] receives the tag stack; an empty array throws ArrayIndexOutOfBoundsException when
    * a stack is due.
    */
   void addItems(Token[] in) {

      boolean setStack = (!dirty && items.length != 0 ? false : true);
      if (dirty) addLine();

      if (setStack) in[0].tagStack = document.copyTagStack();

      for (int i = 0; i < in.length; i++) {

         in[i].index = items.length + i;
         in[i].line = (lines.length - 1);
         in[i].column = lines[lines.length - 1].length + i;

      }

      Token[] oldItems = items;
      items = new Token[oldItems.length + in.length];
      System.arraycopy(oldItems, 0, items, 0, oldItems.length);
      System.arraycopy(in, 0, items, oldItems.length, in.length);

      Token[] oldTokens = lines[lines.length - 1];
      lines[lines.length - 1] = new Token[oldTokens.length + in.length];
      System.arraycopy(oldTokens, 0, lines[lines.length - 1], 0, oldTokens.length);
      System.arraycopy(in, 0, lines[lines.length - 1], oldTokens.length, in.length);

   }

   /**
    * Renaming discards all tokens, leaving one empty line as the constructor does.
    */
   void setName(String name) { this.name = name; items = new Token[0]; lines = new Token[1][0]; }

   LineList(HtmlView document, String name) {

      this.name = name;
      this.document = document;
      items = new Token[0];
      lines = new Token[1][0]; // currently, there is only one (empty) line
   }
}
