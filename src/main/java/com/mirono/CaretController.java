/*
 * Turns mouse and key events on an HtmlView into caret movement, selection highlighting and edits
 * of the HTML source string held in panel.document.name. The caret and anchor fields are indexes
 * into panel.document.items, and each item's start and end offsets map it back to that source
 * string. Edits splice text or tags into the string at those offsets, then clear panel.ready and
 * call repaint so the view lays the document out again. With a collapsed caret, style and block
 * commands mostly only stage tags in openMarkup and closeMarkup, and the next insertion wraps its
 * text in them. Text inserted while the panel is not ready is queued in pendingText and
 * pendingShift. Caret painting uses XOR mode, so erasing and drawing must alternate, which the
 * caretDrawn flag enforces; listeners learn of caret moves through fireCaretChanged.
 */
package com.mirono;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements the mouse, motion and key listener interfaces so its handlers can move the caret and
 * edit the panel's document; all edit state lives in the fields below and is shared by every
 * handler.
 */
public class CaretController implements MouseMotionListener, MouseListener,
      KeyListener {

   static final int LEVEL_1 = 1;
   static final int LEVEL_2 = 2;
   static final int LEVEL_3 = 3;
   static final int LEVEL_4 = 4;
   static final int LEVEL_5 = 5;
   /**
    * Shared by every instance; when it is set, Ctrl+V pastes the string its getText returns.
    */
   public static TextProvider host;
   HtmlView panel;
   /**
    * Index into panel.document.items. Together with anchor it bounds the selection, which covers
    * items from min(caret, anchor) up to but not including max(caret, anchor).
    */
   int caret = 0;
   /**
    * Fixed end of the selection; it equals caret when nothing is selected. Moves without Shift set
    * it to the new caret, and moves with Shift leave it so the selection grows.
    */
   int anchor = 0;
   /**
    * Caret and anchor last reported to listeners. fireCaretChanged compares against this pair so
    * an unchanged position sends no event, and the starting value of -1 makes the first eligible
    * call fire.
    */
   int lastCaret = -1;
   int lastMark = -1;
   boolean modified = false;
   /**
    * When true, the next insertion is preceded by one space and the caret moves one item further
    * to pass it; every edit path and most caret moves reset it to false.
    */
   boolean needsSpace = false;
   /**
    * Tags staged to go before the next inserted text. The style, link and block commands build it
    * up, and each insertion writes it out and clears it.
    */
   String openMarkup = "";
   /**
    * Tags staged to go after the next inserted text. The commands add to it in the reverse order
    * of openMarkup, so nested staged tags close in the right order, for example <B><I> with
    * </I></B>.
    */
   String closeMarkup = "";
   /**
    * Escaped text and markup queued while the panel was not ready. The next ready insertText or
    * commitPending writes it into the source ahead of any new text.
    */
   String pendingText = "";
   /**
    * Number of items the caret must advance once pendingText is written. Inserted markup counts as
    * one item, and the block-start commands set it for the line they open.
    */
   int pendingShift = 0;
   /**
    * ChangeListener objects told of caret moves by fireCaretChanged, kept in the order they were
    * added.
    */
   Vector listeners = new Vector();
   /**
    * True while a caret line or selection highlight is on screen. In XOR mode a second draw undoes
    * the first, so paintCaret refuses to draw while it is set and eraseCaret only erases when it
    * is set.
    */
   boolean caretDrawn = false;
   /**
    * Text of the highlighted items, rebuilt by each range paint and set to null when the caret
    * collapses; mouseReleased passes it to panel.scroller.
    */
   private String selectedText;
   /**
    * Reused buffer for building selectedText, emptied at the start of each range paint.
    */
   private StringBuffer textBuffer = new StringBuffer();
   /**
    * When set, keyPressed ignores every key and no caret line is drawn, though selection
    * highlights still are.
    */
   boolean readOnly;
   /**
    * When set, plain Enter calls panel.scroller.fireCleared instead of editing the document.
    */
   boolean submitOnEnter;

   /**
    * Only the panel is kept; the owner argument is accepted but not stored.
    */
   public CaretController(HtmlView panel, LineList owner) {
      this.panel = panel;
   }

   /**
    * Replaces &, double quote, < and > with their entities and returns the new string. The & pass
    * runs first, so the ampersands written by the later passes are never escaped a second time.
    * Each replacement rebuilds the whole string, so cost grows with the number of special
    * characters.
    */
   static public String escapeHtml(String original) {
      String tag;
      int i = 0;
      // For example "a&b" becomes "a&amp;b"; the search resumes at i + 1, which is past the only &
      // in the entity just written.
      while ((i = original.indexOf('&', i)) > -1) {
         tag = "&amp;";
         original = original.substring(0, i) + tag + original.substring(i + 1);
         i++;
      }
      i = 0;
      // The entities written for '"', '<' and '>' do not contain those characters, so each loop
      // ends after one pass. For example, a<b becomes a&lt;b.
      while ((i = original.indexOf('"', i)) > -1) {
         tag = "&quot;";
         original = original.substring(0, i) + tag + original.substring(i + 1);
         i++;
      }
      i = 0;
      while ((i = original.indexOf('<', i)) > -1) {
         tag = "&lt;";
         original = original.substring(0, i) + tag + original.substring(i + 1);
         i++;
      }
      i = 0;
      while ((i = original.indexOf('>', i)) > -1) {
         tag = "&gt;";
         original = original.substring(0, i) + tag + original.substring(i + 1);
         i++;
      }
      return original;
   }    

   /**
    * Collapses the selection to item 0. Nothing is repainted, so a caret already on screen stays
    * where it was drawn until the next erase and paint.
    */
   public void resetCaret() {
      caret = 0;
      anchor = 0;
   }

   // Erase the caret by drawing it again in XOR mode
   public void eraseCaret(Graphics g) {
      // Only a point caret line is erased here; range highlights are cleared in paintCaret through
      // the highlighted flags.
      if ((panel.document == null)
            || (panel.document.items == null)
            || (panel.document.items.length <= 0)
            || !caretDrawn
            || readOnly) {
         // Nothing to erase, but the flags are still reset so the next paintCaret is allowed to
         // draw.
         caretDrawn = false;
         needsSpace = false;
         return;
      }
      // XOR against white: drawing the same line a second time restores the pixels beneath it.
      g.setXORMode(Color.white);
      if (caret == anchor) {
         log("off");
         drawCaretLine(g);
      }
      // Paint mode is restored only when HtmlView.isJava11 is set; otherwise the Graphics stays in
      // XOR mode.
      if (HtmlView.isJava11) {
         g.setPaintMode();
      }

      // Marks the caret as off so the next paintCaret draws it again.
      caretDrawn = false;
      needsSpace = false;
   }

   /**
    * Erases the caret on a fresh scrolled Graphics and disposes it. Every caret move calls this
    * before changing caret or anchor, so the old line is removed while its position is still
    * known.
    */
   public void hideCaret() {
      Graphics g = panel.getScrolledGraphics();
      eraseCaret(g);
      g.dispose();
   }

   /**
    * Draws a caret line when caret equals anchor; otherwise it updates the XOR highlight of the
    * selected items and rebuilds selectedText. Either way it ends by notifying listeners, so
    * showCaret after a move is what reports the move.
    */
   public void paintCaret(Graphics g) {

      if ((panel.document == null)
            || (panel.document.items == null)
            || (panel.document.items.length <= 0)
            || caretDrawn) {
         log("caret on failed:" + panel.document.items.length + " " + caretDrawn);
         // no items to select.... 

         needsSpace = false;
         // Listeners are notified even though nothing is drawn, so they still see the current
         // position.
         fireCaretChanged(new ChangeEvent(this));
         return;

      }
      g.setXORMode(Color.white);

      // simple caret at caret if range is zero
      if (caret == anchor) {
         // A point caret follows a range selection here. Every item still flagged by highlighted is
         // filled once more in XOR mode to erase its highlight, then unflagged, so no stale
         // highlight stays on screen.
         for (int i = 0; i
               < panel.document.items.length; i++) {
            if (panel.document.items[i].highlighted) {

               // The fill uses the same rectangle as the range branch, ascent + descent + leading
               // high, so it exactly cancels the earlier highlight.
               g.fillRect(panel.document.items[i].x,
                     panel.document.items[i].y, panel.document.items[i].width,
                     panel.document.items[i].ascent + panel.document.items[i].descent + panel.document.items[i].leading);
               panel.document.items[i].highlighted = false;
            }
         }
         // draw caret at current position
         if (!readOnly) {
            log("on");
            drawCaretLine(g);
         }

         // Set even in readOnly mode, where no line was drawn, so paint and erase stay paired.
         caretDrawn = true;
         selectedText = null;
      } // if simple caret
      // range of items is in scope 
      else {
         // Emptied so selectedText reflects only the range of this paint.
         textBuffer.setLength(0);
         boolean select;
         // Repaints only what changed: in XOR mode a second fill erases the first, so an item is
         // filled when it enters the range [min(caret, anchor), max(caret, anchor)) without a
         // highlight, or leaves it while still highlighted. After the loop, highlighted is true
         // exactly for the items inside the range. For example, with anchor 2 moving from caret 4
         // to caret 5, only item 4 is filled again.
         for (int i = 0; i
               < panel.document.items.length; i++) {
            Token item = panel.document.items[i];
            int selectedCnt = 0;
            if (caret > anchor) {
               if ((i >= anchor) && (i < caret)) {
                  select = !item.highlighted;
                  item.highlighted = true;
               } else {
                  select = item.highlighted;
                  item.highlighted = false;
               }
            } else {
               if ((i < anchor) && (i >= caret)) {
                  select = !item.highlighted;
                  item.highlighted = true;
               } else {
                  select = item.highlighted;
                  item.highlighted = false;
               }
            }
            if (select) {
               g.fillRect(item.x,
                     item.y, item.width,
                     item.ascent + item.descent + item.leading);
            }

            // Selected text is built from the flagged items. An embedded image or rule adds its
            // markup in place of its character.
            if (item.highlighted) {
               if (item.markup != null) {
                  textBuffer.append(item.markup);
               } else {
                  textBuffer.append(item.character);
               }
            }
         }
         // Empty when the range contains no items, which differs from the null left by a collapsed
         // caret.
         selectedText = textBuffer.toString();
         caretDrawn = true;

      } // if group selecting...

      if (HtmlView.isJava11) {
         g.setPaintMode();
      }

      needsSpace = false;

      // Reached by both branches, after paint mode has been restored.
      fireCaretChanged(new ChangeEvent(this));


   }

   /** Draws the caret as a vertical line at the caret position */
   private void drawCaretLine(Graphics g) {
      // side picks the item whose height sets the line length: the item before the caret, stepping
      // back over newline items. Example: with items a, newline, newline, c and caret 3, side
      // steps from 2 to 1 to 0 and the line takes the height of a.
      int side = caret;
      // Clamped to the last item so the lookup stays in bounds when the caret sits at or past the
      // end.
      if (side >= panel.document.items.length) {
         side = panel.document.items.length - 1;
      }
      if (side > 0) {
         side--;
         while ((side > 0) && (panel.document.items[side].character == '\n')) {
            side--;
         }
      }
      // A caret outside the item array draws nothing, although side has already been clamped.
      if ((caret >= panel.document.items.length)
            || (caret < 0)) {
         return;
      }
      Token character = panel.document.items[caret];
      Token lastCharacter = panel.document.items[side];
      // At column 0 the line starts at the caret item's own y, since the previous item lies on an
      // earlier line; elsewhere it starts at the previous item's y, at the caret item's x in both
      // cases.
      if (panel.document.items[caret].column == 0) {
         log("draw " + character.x + " " + character.y + " "
               + (character.y + lastCharacter.ascent + lastCharacter.descent + lastCharacter.leading));
         g.drawLine(character.x, character.y, character.x,
               character.y + lastCharacter.ascent + lastCharacter.descent + lastCharacter.leading);
      } else {
         log("draw " + character.x + " " + lastCharacter.y + " "
               + (lastCharacter.y + lastCharacter.ascent + lastCharacter.descent + lastCharacter.leading));
         g.drawLine(character.x, lastCharacter.y, character.x,
               lastCharacter.y + lastCharacter.ascent + lastCharacter.descent + lastCharacter.leading);
      }

   }

   /**
    * Discards its message, so the log calls throughout produce no output.
    */
   void log(String msg) {
   }

   /**
    * Prints each item's index, character and highlighted flag to standard output.
    */
   private void dumpElements() {
      for (int i = 0; i < panel.document.items.length; i++) {
         System.out.println("[" + i + "] " + panel.document.items[i].character + " "
               + panel.document.items[i].highlighted);
      }

   }

   /**
    * Paints the caret on a fresh scrolled Graphics. When the panel yields none, only a message is
    * printed and caretDrawn stays as it was.
    */
   public void showCaret() {
      Graphics g = panel.getScrolledGraphics();
      if (g != null) {
         paintCaret(g);
         g.dispose();
      } else {
         System.out.println("null g");
      }
   }

   /* mouse listeners */
   public void mouseMoved(MouseEvent e) {

      // Shows a hand cursor over a link. The text cursor is restored only when the current cursor
      // is the hand, so any other cursor set elsewhere is left alone.
      if (isLinkAt(elementAt(e))) {
         panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      } else {
         if (panel.getCursor().getType() == Cursor.HAND_CURSOR) {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
         }
      }

   }

   /**
    * Dragging moves only caret and leaves anchor where the press put it, so the range between them
    * becomes the selection and paintCaret highlights it.
    */
   public void mouseDragged(MouseEvent e) {
      hideCaret();
      try {
         // If elementAt throws, the stack trace is printed and the caret keeps its old value.
         caret = elementAt(e);
      } catch (ArrayIndexOutOfBoundsException ex) {
         ex.printStackTrace();
      }
      showCaret();
      needsSpace = false;
   }

   /**
    * Passes the text of the finished drag selection to panel.scroller; nothing happens when the
    * last paint left no range, since selectedText is then null.
    */
   public void mouseReleased(MouseEvent e) {
      if (selectedText != null) {
         panel.scroller.setText(selectedText);
      }
   }

   /**
    * A press with Shift held changes neither caret nor anchor and only redraws. Without Shift, a
    * double click selects the word under the pointer and any other click places the caret there.
    */
   public void mousePressed(MouseEvent e) {
      log("pressed");

      // Hidden before caret or anchor change so the XOR erase hits the old position.
      hideCaret();

      if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
         if (e.getClickCount() == 2) {
            // double click selects the word under the pointer
            int center = elementAt(e);

            // left scans from the hit item to the nearest space, newline or NUL, ending on it or
            // at -1, so left + 1 is the word's first item; right ends on the delimiter after the
            // word or at the item count. Example: in "ab cd" a hit on d gives left 2 and right 5,
            // selecting items 3 and 4.
            int left = center;
            String delims = " \n\0";
            while ((left >= 0)
                  && ((delims.indexOf(panel.document.items[left].character) == -1))) {
               left--;
            }

            int right = center;

            while ((right < panel.document.items.length)
                  && ((delims.indexOf(panel.document.items[right].character) == -1))) {
               right++;
            }

            // left equals right only when neither loop moved, that is when the hit item is itself
            // a delimiter; the old caret and anchor then stay.
            if (left != right) {

               anchor = left + 1;
               caret = right;
            }

         } else { // simple click, not double click
            // follow the link if we're on one

            caret = elementAt(e);
            // A plain click collapses any selection. A link under it reports its target, and a null
            // target is ignored.
            anchor = caret;
            if (isLinkAt(caret)) {

               String linkName = panel.document.items[caret].link;
               if (linkName != null) {
                  panel.scroller.fireAppended(linkName);
               }
            }
         }

      }

      // Redrawn after the new caret is set; paintCaret also notifies listeners of the move.
      showCaret();

      needsSpace = false;

   }

   /** Return the index of the character most likely to have been clicked
    * at the position x,y. */
   private int elementAt(MouseEvent e) {
      int x = e.getX();
      // The pointer's y is in view coordinates; adding scrollY makes it comparable with the token
      // y values.
      int y = e.getY() + panel.scrollY;
      // Fallback result: when no line matches and the last line is not reached, the current caret
      // is returned unchanged.
      int caret = this.caret;

      // first traverse vertical space

      for (int i = 0; i
            < panel.document.lines.length; i++) {
         // The hit line is the first non-empty line whose first token has y + ascent below
         // y. Lines are scanned top to bottom, so the order of document.lines must match screen
         // order.
         if ((panel.document.lines[i].length > 0)
               && ((panel.document.lines[i][0].y + panel.document.lines[i][0].ascent)
               > y)) {

            // A point left of the line's first token snaps to that token.
            if (panel.document.lines[i][0].x
                  > x) {
               return panel.document.lines[i][0].index;
            }
            // A point right of the line's last token snaps to that token, not past it.
            if ((panel.document.lines[i][panel.document.lines[i].length - 1].x
                  + panel.document.lines[i][panel.document.lines[i].length - 1].width)
                  < x) {

               return panel.document.lines[i][panel.document.lines[i].length - 1].index;
            }

            for (int j = 0; j
                  < panel.document.lines[i].length; j++) {
               if (panel.document.lines[i][j].x
                     <= x) {
                  if ((panel.document.lines[i][j].x
                        + panel.document.lines[i][j].width)
                        >= x) {

                     // The caret goes to the nearer edge of the hit token. With x 100 and
                     // width 10, x = 104 returns this token and x = 106 returns the next one.
                     // The last token of a line never advances.
                     if (j < panel.document.lines[i].length - 1
                           && (panel.document.lines[i][j].x + panel.document.lines[i][j].width / 2) < x) {
                        j = j + 1;
                     }

                     return panel.document.lines[i][j].index;
                  }
               }
            }
         } else if (i == panel.document.lines.length - 1) { // if last line and not found so far....
            // A point below every line gives the last token of the last line. For an empty last
            // line j stays 0 and the lookup throws; the handler flushes the panel, prints i and j
            // and keeps the previous caret.
            int j = panel.document.lines[i].length - 1;
            if (j < 0) {
               j = 0;
            }
            try {
               caret = panel.document.lines[i][j].index;
            } catch (ArrayIndexOutOfBoundsException ex) {
               panel.flush();
               System.out.println("i=" + i + " x=" + j);
            }
         }
      }
      return caret;
   }

   /**
    * True only for an index above 0 and below the item count whose item is a link, so item 0 is
    * never treated as a link.
    */
   private boolean isLinkAt(int i) {
      if ((i > 0) && (i < panel.document.items.length)) {
         return panel.document.items[i].isLink();
      }

      return (false);
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   /**
    * Typing is handled entirely in keyPressed, so keyTyped and keyReleased do nothing.
    */
   public void keyTyped(KeyEvent e) {
   }

   public void keyReleased(KeyEvent e) {
   }

   /**
    * Sends the event to each listener in the order they were added, but only when caret or anchor
    * differ from the last reported pair. A listener that throws stops the loop before lastCaret
    * and lastMark are updated, so the next call reports the change again.
    */
   public void fireCaretChanged(ChangeEvent event) {

      // do not fire if the text on the screen does not match the
      // latest text, or while a relayout is pending

      if (!panel.document.name.equals(panel.lastText) || panel.needsRelayout) {
         return;
      }
      if ((caret != lastCaret) || (anchor != lastMark)) {
         for (Enumeration enumer = listeners.elements(); enumer.hasMoreElements();) {
            ChangeListener listener = (ChangeListener) enumer.nextElement();
            listener.onChange(event);
         }
         // Recorded only after every listener has run.
         lastCaret = caret;
         lastMark = anchor;
      }
   }

   /**
    * Handles every editing key while holding the panel's lock. Arrow, Home and End keys move the
    * caret and extend the selection when Shift is down; Backspace, Delete, Enter and Space edit
    * the source; Ctrl+A and Ctrl+V select all and paste; any other printable key is typed. The
    * caret is hidden before the change and shown after it, outside the lock.
    */
   public void keyPressed(KeyEvent e) {
      if (readOnly) {
         return;
      }
      synchronized (panel) {
         int keyCode = e.getKeyCode();
         // plain Enter submits when configured to do so
         if (submitOnEnter
               && keyCode == KeyEvent.VK_ENTER
               && (e.getModifiers() & Event.SHIFT_MASK) == 0) {
            // Returns before hideCaret, so the caret on screen is left untouched.
            panel.scroller.fireCleared();
            return;
         }

         hideCaret();

         if (keyCode == KeyEvent.VK_LEFT) {
            // shift arrow keys select text

            if ((e.getModifiers() & Event.CTRL_MASK) == 0) {
               // Stops at item 0.
               if (caret > 0) {
                  caret--;
               }
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            } else { // we're moving a word at a time
               // Ctrl+Left decrements caret before each test, so it moves back at least one item
               // and stops on the first item that is not a letter or digit, or at 0. Example: in
               // "ab cd" from caret 5 it passes 4 and 3 and stops at 2, the space.
               while ((caret > 0)
                     && (Character.isLetterOrDigit(
                     panel.document.items[--caret].character))) ;
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            }
            needsSpace = false;
         } else if (keyCode == KeyEvent.VK_RIGHT) {
            if ((e.getModifiers() & Event.CTRL_MASK) == 0) {
               // Stops at the last item, which the caret can reach but not pass.
               if (caret < panel.document.items.length - 1) {
                  caret++;
               }
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            } else {
               // Ctrl+Right increments before each test and stops on the first item that is not a
               // letter or digit, or at the last item. Example: in "ab cd" from caret 0 it stops
               // at 2, the space.
               while ((caret < panel.document.items.length - 1)
                     && (Character.isLetterOrDigit(
                     panel.document.items[++caret].character))) ;
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            }
            needsSpace = false;
         } else if (keyCode == KeyEvent.VK_UP) {
            if (panel.document.items[caret].line > 0) { // if line > 0
               int oldLine = panel.document.items[caret].line;
               if (panel.document.items[caret].column == 0) { // at ^
                  // From column 0 the caret goes to the first item of the line above; an empty
                  // line above leaves it where it is.
                  if (panel.document.lines[oldLine - 1].length > 0) { // v
                     caret = panel.document.lines[oldLine - 1][0].index;
                  }
               } else
               // if left of first caret on old line
               {
                  // When the line above starts right of the caret item's right edge, its first
                  // item is chosen.
                  if (panel.document.lines[oldLine - 1][0].x
                        > panel.document.items[caret].x + panel.document.items[caret].width) {
                     if (panel.document.lines[oldLine - 1].length > 0) { // v
                        caret = panel.document.lines[oldLine - 1][0].index;
                     }
                  } else
                  // if right of last element
                  if ((panel.document.lines[oldLine - 1][panel.document.lines[oldLine - 1].length - 1].x
                        + panel.document.lines[oldLine - 1][panel.document.lines[oldLine - 1].length - 1].width)
                        >= panel.document.items[caret].x) {
                     // Picks the item whose span covers the caret's x, moving to the next item
                     // when that item's midpoint lies right of the caret's x; if no item covers
                     // it, the caret stays put.
                     for (int i = 0; i
                           < panel.document.lines[oldLine - 1].length; i++) {
                        if (panel.document.lines[oldLine - 1][i].x
                              <= panel.document.items[caret].x) {
                           if ((panel.document.lines[oldLine - 1][i].x
                                 + panel.document.lines[oldLine - 1][i].width)
                                 >= panel.document.items[caret].x) {


                              if (i < panel.document.lines[oldLine - 1].length - 1
                                    && (panel.document.lines[oldLine - 1][i].x + panel.document.lines[oldLine - 1][i].width / 2) > panel.document.items[caret].x) {
                                 i = i + 1;
                              }



                              caret = panel.document.lines[oldLine - 1][i].index;
                              break;
                           }
                        }
                     } // for i

                  } // if right of last element
                  else {
                     // When the caret lies right of the line above, its last item is chosen.
                     if (panel.document.lines[oldLine - 1].length > 0) { // v
                        caret = panel.document.lines[oldLine - 1][panel.document.lines[oldLine - 1].length - 1].index;
                     }
                  }
               } // else of if right of edge


               // Without Shift the anchor follows and the selection collapses; with Shift it stays
               // and the move extends the selection.
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            }


            needsSpace = false;
         } else if (keyCode == KeyEvent.VK_DOWN) {
            // Down uses the same rules with the next line: column 0, left of the line, inside it,
            // and right of its end.
            if (panel.document.items[caret].line < panel.document.lines.length - 1) {
               int oldLine = panel.document.items[caret].line;
               if (panel.document.items[caret].column == 0) { // at ^
                  if (panel.document.lines[oldLine + 1].length > 0) { // v
                     caret = panel.document.lines[oldLine + 1][0].index;
                  }
               } else
               // if left of first caret on old line
               {
                  if (panel.document.lines[oldLine + 1][0].x
                        > panel.document.items[caret].x + panel.document.items[caret].width) {
                     if (panel.document.lines[oldLine + 1].length > 0) { // v
                        caret = panel.document.lines[oldLine + 1][0].index;
                     }
                  } else
                  // if right of last element
                  if ((panel.document.lines[oldLine + 1][panel.document.lines[oldLine + 1].length - 1].x
                        + panel.document.lines[oldLine + 1][panel.document.lines[oldLine + 1].length - 1].width)
                        >= panel.document.items[caret].x) {
                     for (int i = 0; i
                           < panel.document.lines[oldLine + 1].length; i++) {
                        if (panel.document.lines[oldLine + 1][i].x
                              <= panel.document.items[caret].x) {
                           if ((panel.document.lines[oldLine + 1][i].x
                                 + panel.document.lines[oldLine + 1][i].width)
                                 >= panel.document.items[caret].x) {


                              if (i < panel.document.lines[oldLine + 1].length - 1
                                    && (panel.document.lines[oldLine + 1][i].x + panel.document.lines[oldLine + 1][i].width / 2) > panel.document.items[caret].x) {
                                 i = i + 1;
                              }


                              caret = panel.document.lines[oldLine + 1][i].index;

                              break;
                           }
                        }
                     } // for i

                  } // if right of last element
                  else {
                     if (panel.document.lines[oldLine + 1].length > 0) { // v
                        caret = panel.document.lines[oldLine + 1][panel.document.lines[oldLine + 1].length - 1].index;
                     }
                  }
               } // else of if right of edge
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            }


            needsSpace = false;
         } else if (keyCode == KeyEvent.VK_HOME) {
            if ((e.getModifiers() & Event.CTRL_MASK) == 0) {
               // Home goes to the first item of the caret's line; Ctrl+Home goes to item 0.
               caret = panel.document.lines[panel.document.items[caret].line][0].index;
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            } else {
               caret = 0;
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            }
            needsSpace = false;
         } else if (keyCode == KeyEvent.VK_END) {
            if ((e.getModifiers() & Event.CTRL_MASK) == 0) {
               // End goes to the last item of the caret's line; Ctrl+End goes to the last item of
               // the document.
               caret = panel.document.lines[panel.document.items[caret].line][panel.document.lines[panel.document.items[caret].line].length
                     - 1].index;
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            } else {
               caret = panel.document.items.length - 1;
               if ((e.getModifiers() & Event.SHIFT_MASK) == 0) {
                  anchor = caret;
               }
            }


            needsSpace = false;
         } else // ignore insert
         if (keyCode == KeyEvent.VK_INSERT) {

            needsSpace = false;
         } else if (keyCode == KeyEvent.VK_BACK_SPACE) {

            // backspace deletes the character before the caret

            if ((caret > 0) && (caret == anchor)) {
               caret--;
               deleteChar();
            } else {
               deleteChar();
            }
         } else if (keyCode == KeyEvent.VK_DELETE) {
            // Removes the item at the caret, or the whole selection when there is one.
            deleteChar();
         } else if (keyCode == KeyEvent.VK_ENTER) {

            // Enter edits only with a collapsed caret; with a selection it just resets needsSpace
            // and flushes the panel.
            if (caret == anchor) {

               // panel.wait releases the panel's lock and blocks until some thread notifies the
               // panel; any exception, such as an interrupt, just ends the wait and the edit goes
               // on.
               if (!panel.ready) {
                  try {
                     panel.repaint();
                     panel.wait();
                  } catch (Exception ex) {
                  }
               }

               // line breaks in pre only
               if ((caret > 0) && (panel.document.items[caret - 1].blockType.equals("PRE"))
                     || (panel.document.items[caret].blockType.equals("PRE"))) {

                  // Inside PRE, on either side of the caret, Enter types a literal newline through
                  // the normal insertion path.
                  typeText("\n");
               } else if (panel.document.items[caret].blockType.equals("OL")
                     || panel.document.items[caret].blockType.equals("UL")) {
                  // new list item

                  if ((caret > 0)
                        && (panel.document.items[caret - 1].character == '\n')) {

                     // In a list, a caret right after a newline stages the item break as closing
                     // markup, so the next typed text comes before it; nothing is written now.
                     openMarkup = "";
                     closeMarkup = "</LI>\r\n<LI>";
                     pendingShift = 0;
                  } else if (panel.document.items[caret].character == '\n') {

                     // A caret on a newline stages the break as opening markup, and the shift of 1
                     // makes the next insertion move the caret past it.
                     openMarkup = "</LI>\r\n<LI>";
                     closeMarkup = "";
                     pendingShift = 1;

                  } else { // we are at true cursor and must shift the text

                     // In the middle of text the item break is spliced into the name at once.
                     // After a line break, or at caret 0, the splice point is the caret item's start;
                     // otherwise it comes from the previous item's end.
                     if ((caret == 0)
                           || (panel.document.items[caret - 1].character
                           == '\n')) {
                        panel.document.name = panel.document.name.substring(0,
                              panel.document.items[caret].start)
                              + "</LI>\r\n<LI>"
                              + panel.document.name.substring(panel.document.items[caret].start);
                     } else { // caret > 0

                        panel.document.name = panel.document.name.substring(0,
                              panel.document.items[caret - 1].end + 1)
                              + "</LI>\r\n<LI>"
                              + panel.document.name.substring(panel.document.items[caret - 1].end + 1);

                     }

                     // The caret and anchor move one item forward past the break just written into
                     // the source.
                     caret++;
                     anchor = caret;
                     needsSpace = false;
                     openMarkup = "";
                     closeMarkup = "";
                     pendingText = "";
                     pendingShift = 0;

                     // hard reset, my friend
                     panel.ready = false;
                     // Until ready is set again, the methods that check it either wait on the
                     // panel or queue their text as pending.
                     panel.repaint();

                  }
               } // could be in list
               else { // not in LI


                  // Outside lists, Shift+Enter writes a <BR> at once and a plain Enter starts a
                  // paragraph.
                  if (((e.getModifiers() & Event.SHIFT_MASK) != 0)) {

                     // shift-enter inserts a line break immediately

                     if ((caret != 0)
                           && (panel.document.items[caret - 1].character
                           != '\n')) {
                        // After an ordinary item the <BR> goes right after that item's source end;
                        // at item 0 or after a newline it goes at the caret item's start instead.
                        panel.document.name = panel.document.name.substring(0,
                              panel.document.items[caret - 1].end + 1)
                              + "<BR>"
                              + panel.document.name.substring(panel.document.items[caret - 1].end + 1);
                     } else {
                        panel.document.name = panel.document.name.substring(0,
                              panel.document.items[caret].start)
                              + "<BR>"
                              + panel.document.name.substring(panel.document.items[caret].start);
                     }
                     caret++;
                     anchor = caret;
                     needsSpace = false;
                     openMarkup = "";
                     closeMarkup = "";
                     pendingText = "";
                     pendingShift = 0;

                     // hard reset, my friend
                     panel.ready = false;
                     panel.repaint();
                  }
                  //=================================================
                  //=		ENTER - P's
                  //=================================================
                  else {

                     // Paragraph breaks use the same three cases as list items: staged as closing
                     // markup after a newline, staged as opening markup with a shift of 1 on a
                     // newline, and spliced in at once in the middle of text.
                     if ((caret > 0)
                           && (panel.document.items[caret - 1].character
                           == '\n')) {

                        openMarkup = "";
                        closeMarkup = "<P>\r\n";
                        pendingShift = 0;
                     } else if (panel.document.items[caret].character == '\n') {

                        openMarkup = "<P>\r\n";
                        closeMarkup = "";
                        pendingShift = 1;

                     } else { // we are at true cursor and must shift the text

                        if ((caret == 0)
                              || (panel.document.items[caret - 1].character
                              == '\n')) {
                           panel.document.name = panel.document.name.substring(0,
                                 panel.document.items[caret].start)
                                 + "<P>\r\n"
                                 + panel.document.name.substring(panel.document.items[caret].start);
                        } else { // caret > 0

                           panel.document.name = panel.document.name.substring(0,
                                 panel.document.items[caret - 1].end + 1)
                                 + "<P>\r\n"
                                 + panel.document.name.substring(panel.document.items[caret - 1].end + 1);

                        }

                        // Unlike the list case, a break spliced in at item 0 leaves the caret at
                        // 0.
                        if (caret != 0) {
                           caret++;
                        }
                        anchor = caret;
                        needsSpace = false;
                        openMarkup = "";
                        closeMarkup = "";
                        pendingText = "";
                        pendingShift = 0;

                        // hard reset, my friend
                        panel.ready = false;
                        panel.repaint();

                     }

                  }
               }
            } // not selection fold
            needsSpace = false;
            // update immediately, not just pending
            panel.flush();
         } else if (keyCode == KeyEvent.VK_SPACE) {

            // Space is written straight into the source rather than through insertText. After an
            // ordinary item a bare space goes right after that item's source end; at item 0 or
            // after a newline the key's own character goes at the caret item's start, wrapped in
            // the staged markup.
            if ((caret != 0)
                  && (panel.document.items[caret - 1].character != '\n')) {
               panel.document.name = panel.document.name.substring(0,
                     panel.document.items[caret - 1].end + 1)
                     + " "
                     + panel.document.name.substring(panel.document.items[caret - 1].end + 1);
            } else {
               panel.document.name = panel.document.name.substring(0,
                     panel.document.items[caret].start)
                     + openMarkup
                     + String.valueOf(e.getKeyChar())
                     + closeMarkup
                     + panel.document.name.substring(panel.document.items[caret].start);
            }
            // In both branches the staged markup and the queued pending text are cleared
            // afterwards.
            caret++;
            anchor = caret;
            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";
            pendingText = "";
            pendingShift = 0;

            // hard reset, my friend
            panel.ready = false;
            panel.repaint();


         } else if ((e.getModifiers() & Event.CTRL_MASK) != 0) {
            int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;

            // Select all puts the caret at 0 and the anchor on the last item, so the highlighted
            // range is items 0 up to but not including the last.
            if (keyCode == KeyEvent.VK_A) {

               caret = 0;
               anchor = panel.document.items.length - 1;

               panel.repaint();
            }

            // Paste types host's text at a collapsed caret or replaces the selection with it; both
            // paths escape the text.
            if (keyCode == KeyEvent.VK_V && host != null) { // paste
               String chunk = host.getText();
               System.out.println("Pasting: " + chunk);
               if (caret == anchor) {
                  typeText(chunk);
               } else {
                  replaceSelection(chunk);
               }
            }

         } else if (!Character.isIdentifierIgnorable(e.getKeyChar())
               && (keyCode != KeyEvent.VK_CONTROL)
               && (keyCode != KeyEvent.VK_ALT)
               && (keyCode != KeyEvent.VK_SHIFT)
               && (keyCode != KeyEvent.VK_TAB)) {
            // Reached by any key whose character is not ignorable, other than Control, Alt, Shift
            // and Tab; Ctrl combinations were handled above, so they never arrive here.
            if (caret == anchor) {
               typeText(String.valueOf(e.getKeyChar()));
            } else {
               replaceSelection(String.valueOf(e.getKeyChar()));
            }
         }
      }
      showCaret(); // paint the caret after the list has been updated
      // flushEdits has no body in this class, so this call does nothing.
      flushEdits();
   }

   /**
    * Has no body; keyPressed calls it after every key that gets past the readOnly and submit
    * checks.
    */
   public void flushEdits() {
   }

   public void removeCaretListener(ChangeListener cl) {
      listeners.removeElement(cl);
   }

   public void addCaretListener(ChangeListener cl) {
      listeners.addElement(cl);
   }

   /**
    * Writes queued pendingText into the source once the panel is ready, locking both this
    * controller and the panel. It acts only with a collapsed caret, non-empty pendingText and a
    * positive pendingShift, so a queue whose shift is zero stays unwritten. The caret advances by
    * pendingShift, plus one when needsSpace adds a space.
    */
   public synchronized void commitPending() {
      synchronized (panel) {

         if ((caret == anchor)
               && panel.ready
               && (pendingText.length() > 0)
               && (pendingShift > 0)) {

            // The splice point is just past the previous item's source end, or at the caret item's
            // start when the caret is at 0 or follows a newline, so the insert sits between the
            // two items' source spans.
            if ((caret != 0)
                  && (panel.document.items[caret - 1].character != '\n')) {
               panel.document.name = panel.document.name.substring(0,
                     panel.document.items[caret - 1].end + 1)
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + pendingText
                     + closeMarkup
                     + panel.document.name.substring(panel.document.items[caret - 1].end + 1);
               // The added space is one more item for the caret to pass.
               if (needsSpace) {
                  caret++;
               }
               caret += pendingShift;
            } else {

               panel.document.name = panel.document.name.substring(0,
                     panel.document.items[caret].start)
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + pendingText
                     + closeMarkup
                     + panel.document.name.substring(panel.document.items[caret].start);
               if (needsSpace) {
                  caret++;
               }
               caret += pendingShift;
            }

            anchor = caret;
            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";
            pendingText = "";
            pendingShift = 0;

            // hard reset, my friend
            panel.ready = false;
            panel.repaint();
         }


      } // synchronized
   }

   /**
    * Inserts escaped text at a collapsed caret. When the panel is ready it splices the optional
    * space, openMarkup, pendingText, the text, closeMarkup and, with maintainSpace, a trailing
    * space into the source and moves the caret past them. When it is not ready, the same pieces
    * are appended to pendingText and pendingShift grows instead.
    */
   public synchronized void insertText(String appStr, boolean maintainSpace) {

      log("insert " + appStr);

      // A selection, or a caret at or beyond the item count, makes the call do nothing.
      if ((caret != anchor)
            || (caret >= panel.document.items.length)) {
         return;
      }

      if (panel.ready) {
         hideCaret();
         // textShift counts the queued items plus the unescaped length of the new text, so
         // escaping never changes how far the caret moves. Example: pendingShift 2 and "a<b" give
         // 5.
         int textShift = pendingShift + appStr.length(); // add'l
         // Queued text goes in once, ahead of the new text.
         String xtnsn = escapeHtml(appStr); // escape, if necessary

         if (caret == 0) {
            // At caret 0 there is no previous item, so the splice point is taken from items[0].start.
            panel.document.name = panel.document.name.substring(0,
                  panel.document.items[caret].start)
                  + (needsSpace ? " " : "")
                  + openMarkup
                  + pendingText
                  + xtnsn
                  + closeMarkup
                  + (maintainSpace ? " " : "")
                  + panel.document.name.substring(panel.document.items[caret].start);
            // Each added space is one more item for the caret to pass.
            if (needsSpace) {
               caret++;
            }
            if (maintainSpace) {
               caret++;
            }
            caret += textShift;

         } else {

            // Any caret above 0 splices right after the previous item's source end here, including
            // when that item is a newline.
            panel.document.name = panel.document.name.substring(0,
                  panel.document.items[caret - 1].end + 1)
                  + (needsSpace ? " " : "")
                  + openMarkup
                  + pendingText
                  + xtnsn
                  + closeMarkup
                  + (maintainSpace ? " " : "")
                  + panel.document.name.substring(panel.document.items[caret - 1].end + 1);
            if (needsSpace) {
               caret++;
            }
            if (maintainSpace) {
               caret++;
            }
            caret += textShift;
         }

         // The staged state is consumed: the anchor follows the caret and the markup, pending text
         // and shift are cleared.
         anchor = caret;
         needsSpace = false;
         openMarkup = "";
         closeMarkup = "";
         pendingText = "";
         pendingShift = 0;

         // hard reset, my friend
         panel.ready = false;
         panel.repaint();


      }
      //=====================!ready========================             
      else {
         // not laid out yet: queue the text as pending

         int originalLen = appStr.length();

         // The length was taken before escaping, so pendingShift grows by the visible length.
         // Example: "a&b" queues "a&amp;b" and adds 3.
         appStr = escapeHtml(appStr);

         pendingText += ((needsSpace ? " " : "")
               + openMarkup
               + appStr
               + closeMarkup
               + (maintainSpace ? " " : ""));

         // increment since we add a space

         if (needsSpace) {
            pendingShift++;
         }
         // increment since we add an extra space
         if (maintainSpace) {
            pendingShift++;
         }

         pendingShift += originalLen;


         // The staged markup now lives in pendingText, so it is cleared; pendingShift keeps
         // growing until the text is written.
         needsSpace = false;
         openMarkup = "";
         closeMarkup = "";
      }
   }

   /**
    * Inserts the text with no trailing space.
    */
   public synchronized void typeText(String appStr) {
      insertText(appStr, false);
   }

   /** Finds the next tag named tagName with the given opening flag, starting
   at block.start; sets block to its bounds. */
   private HtmlTag findTag(String document, String tagName, boolean direction, Span block) {
      int last = 0;
      int start = block.start;
      int cur;
      while (true) {
         // Each '<' up to the next '>' is parsed as a tag; a name that matches ignoring case with
         // an opening flag equal to direction ends the search. Example: in "x<B>y</B>" with
         // direction false and start 0, the span becomes 5 to 8.
         cur = document.indexOf('<', start);
         if (cur == -1) {
            return (null);
         }
         last = cur;

         last = document.indexOf('>', cur);
         if (last == -1) {
            return (null);
         }
         HtmlTag tag = HtmlTag.parse(document.substring(cur, last + 1));

         if (tag.tagName.equalsIgnoreCase(tagName) && (tag.opening == direction)) {
            // block is overwritten with the tag's first and last index, so a caller can resume the
            // search at block.end + 1.
            block.start = cur;
            block.end = last;
            return tag;
         }
         start = last + 1;
      }
   }

   /** Collects the empty open/close tag pairs meeting at marker ("...&gt;&lt;..."),
   returning the opening and closing markup, or null if there is none. */
   String[] wrapperAt(int marker) {
      String document = panel.document.name;
      // marker must sit on the '>' of one tag directly followed by the '<' of the next; otherwise
      // there is no wrapper.
      if ((document.charAt(marker) == '>') && (document.charAt(marker + 1) == '<')) {
         String[] zero = {"", ""};
         Span prev = new Span();
         prev.end = marker;
         Span follow = new Span();
         follow.start = marker + 1;

         HtmlTag tagBefore = readTagBefore(document, prev);
         HtmlTag tagAfter = readTagAfter(document, follow);

         // Each round peels one more layer outward: a matching opening tag before and closing tag
         // after are prepended to zero[0] and appended to zero[1]. Example: in "x<B><I></I></B>y"
         // with marker 6 the result is "<B><I>" and "</I></B>".
         while ((tagBefore != null) && (tagAfter != null) && tagBefore.tagName.equalsIgnoreCase(tagAfter.tagName)
               && tagBefore.opening && !tagAfter.opening) {
            zero[0] = document.substring(prev.start, prev.end + 1) + zero[0];
            zero[1] += document.substring(follow.start, follow.end + 1);

            // The loop stops at the source's first character or near its end, so the next reads
            // stay inside the string.
            if (prev.start == 0) {
               break; // encountered beginning of document
            }
            if (follow.end >= (document.length() - 2)) {
               break; // encountered the end
            }
            prev.end = prev.start - 1;
            follow.start = follow.end + 1;
            tagBefore = readTagBefore(document, prev);
            tagAfter = readTagAfter(document, follow);
         }
         return (zero);
      }
      return (null);
   }

   /** Starts at span.start, if it's a tag, updates span.end and
   returns the tag, otherwise returns null. */
   HtmlTag readTagAfter(String document, Span span) {
      int start = span.start;
      if (document.charAt(start) != '<') {
         return null;
      }
      // The search starts after the '<', and only span.end changes; a '<' without a later '>'
      // gives null and leaves span untouched.
      int end = document.indexOf('>', start + 1);
      if (end == -1) {
         return null;
      }
      String tag = document.substring(start, end + 1);
      span.end = end;

      return HtmlTag.parse(tag);
   }

   /** Removes every tag named tag from document, which must consist
   of tags only. */
   String removeTag(String document, String tag) {
      Span span = new Span();
      // Each matching tag is cut and the scan restarts at the beginning; other tags are passed by
      // moving span.start past their end. Example: from the start, removeTag("<IMG><B>", "IMG")
      // returns "<B>".
      while (span.start < (document.length() - 1)) {
         HtmlTag htag = readTagAfter(document, span);
         if (htag.tagName.equalsIgnoreCase(tag)) {
            document = document.substring(0, span.start)
                  + document.substring(span.end + 1);
            span.start = 0;
         } else {
            span.start = span.end + 1;
         }
      }
      return (document);
   }

   /** Starts at tag end span.end, if it's a tag, updates span.start and
   returns the tag, otherwise returns null. */
   HtmlTag readTagBefore(String document, Span span) {
      int end = span.end;
      if (document.charAt(end) != '>') {
         return null;
      }
      // Scans back from span.end to the nearest '<' and parses from there; with no '<' before it,
      // null is returned and span.start is unchanged.
      for (int i = end; i >= 0; i--) {
         if (document.charAt(i) == '<') {
            span.start = i;
            return HtmlTag.parse(document.substring(i, end + 1));
         }
      }
      return null;
   }

   /**
    * Inserts raw, unescaped markup at a collapsed caret; with a selection it does nothing. When
    * the panel is ready the markup is spliced in with the staged tags and counts as one item for
    * the caret. The ready path leaves pendingText and pendingShift as they are.
    */
   public synchronized void insertMarkup(String markup) {

      if (caret == anchor) {
         if (panel.ready) {
            hideCaret();

            // Same splice point as the other edits: just past the previous item's source end, or
            // at the caret item's start at item 0 or after a newline.
            if ((caret != 0)
                  && (panel.document.items[caret - 1].character != '\n')) {
               panel.document.name = panel.document.name.substring(0,
                     panel.document.items[caret - 1].end + 1)
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + markup
                     + closeMarkup
                     + panel.document.name.substring(panel.document.items[caret - 1].end + 1);
            } else {

               panel.document.name = panel.document.name.substring(0,
                     panel.document.items[caret].start)
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + markup
                     + closeMarkup
                     + panel.document.name.substring(panel.document.items[caret].start);
            }
            if (needsSpace) {
               caret++;
            }
            // The markup counts as one item, such as a single rule from insertRule, so the caret
            // advances one.
            caret++;
            anchor = caret;
            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";


            // hard reset, my friend
            panel.ready = false;
            panel.repaint();

         }
         //=================================================		 
         //>>>>>>>>>>>>>>>>>>>>>UNREADY<<<<<<<<<<<<<<<<<<<<<<<<	
         else {

            // Queued with the staged tags, adding one item to pendingShift for the markup and one
            // more for a needed space.
            pendingText += ((needsSpace ? " " : "")
                  + openMarkup
                  + markup
                  + closeMarkup);

            // increment since we add a space

            if (needsSpace) {
               pendingShift++;
            }
            // increment for the markup itself
            pendingShift++;

            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";
         }
      }
   }

   /** Replaces the selection with the escaped text, keeping unbalanced tags
   of the selection except IMG, HR and BR. */
   public void replaceSelection(String text) {
      synchronized (panel) {
         // If the panel is not laid out yet, panel.wait releases its lock until some thread
         // notifies it; any exception just ends the wait.
         if (!panel.ready) {
            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }
         if (caret != anchor) {
            int length = text.length();
            String escaped = escapeHtml(text);
            // The source span runs from the first selected item's start to the last selected
            // item's end; max(caret, anchor) - 1 is that last item because the range is half-open.
            int start = panel.document.items[Math.min(caret, anchor)].start;
            int end = panel.document.items[Math.max(caret, anchor) - 1].end;
            String selection = panel.document.name.substring(start, end + 1);
            String kept = "";
            int marker = 0;
            // Walks the tags in the span, cutting each from selection so the search finds the next
            // one. Closing tags are kept; an opening tag whose closing tag appears later is
            // dropped together with it; any other opening tag is kept. Example: "<B>x</B><I>y"
            // keeps only "<I>". The remaining text is not used.
            while ((marker = selection.indexOf('<', marker)) != -1) {
               String tag = selection.substring(marker, selection.indexOf('>', marker) + 1);
               selection = selection.substring(0, marker)
                     + selection.substring(selection.indexOf('>', marker) + 1);
               if (tag.startsWith("</")) {
                  kept += tag;
                  continue;
               }
               String tagName;
               // The name runs to the first space or '>', so attributes are ignored; "<FONT
               // size=2>" gives FONT.
               if (tag.indexOf(' ') > -1) {
                  tagName = tag.substring(1, tag.indexOf(' '));
               } else {
                  tagName = tag.substring(1, tag.indexOf('>'));
               }
               // drop tags closed inside the selection
               int closing = selection.indexOf("</" + tagName);
               if (closing > -1) {
                  selection = selection.substring(0, closing)
                        + selection.substring(selection.indexOf('>', closing) + 1);
                  continue;
               }
               kept += tag;
            }
            // Kept IMG, HR and BR tags are dropped along with the selected text; removeTag matches
            // their names in any letter case.
            String keptTags = removeTag(removeTag(removeTag(kept, "IMG"), "HR"), "BR");
            // When the caret ended right of the anchor the kept tags go before the new text,
            // otherwise after it.
            if (caret > anchor) {
               panel.document.name = panel.document.name.substring(0, start)
                     + keptTags
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + escaped
                     + closeMarkup
                     + panel.document.name.substring(end + 1);
            } else {
               panel.document.name = panel.document.name.substring(0, start)
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + escaped
                     + closeMarkup
                     + keptTags
                     + panel.document.name.substring(end + 1);
            }
            // The caret restarts at the first selected item before moving past the new text.
            caret = Math.min(caret, anchor);
            if (needsSpace) {
               caret++;
            }
            // The caret moves by the unescaped length, so "a&b" moves it 3 even though "a&amp;b"
            // is written.
            caret += length;
            anchor = caret;
            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";
            panel.repaint();
         }
      }
   }

   /** Replaces the selection with raw markup counting as one character. */
   public void replaceSelectionRaw(String markup) {
      synchronized (panel) {
         if (!panel.ready) {
            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }
         // Same tag handling as replaceSelection, except kept IMG, HR and BR tags stay and the
         // markup is written without escaping.
         if (caret != anchor) {
            int start = panel.document.items[Math.min(caret, anchor)].start;
            int end = panel.document.items[Math.max(caret, anchor) - 1].end;
            String selection = panel.document.name.substring(start, end + 1);
            String kept = "";
            int marker = 0;
            while ((marker = selection.indexOf('<', marker)) != -1) {
               String tag = selection.substring(marker, selection.indexOf('>', marker) + 1);
               selection = selection.substring(0, marker)
                     + selection.substring(selection.indexOf('>', marker) + 1);
               if (tag.startsWith("</")) {
                  kept += tag;
                  continue;
               }
               String tagName;
               if (tag.indexOf(' ') > -1) {
                  tagName = tag.substring(1, tag.indexOf(' '));
               } else {
                  tagName = tag.substring(1, tag.indexOf('>'));
               }
               int closing = selection.indexOf("</" + tagName);
               if (closing > -1) {
                  selection = selection.substring(0, closing)
                        + selection.substring(selection.indexOf('>', closing) + 1);
                  continue;
               }
               kept += tag;
            }
            if (caret > anchor) {
               panel.document.name = panel.document.name.substring(0, start)
                     + kept
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + markup
                     + closeMarkup
                     + panel.document.name.substring(end + 1);
            } else {
               panel.document.name = panel.document.name.substring(0, start)
                     + (needsSpace ? " " : "")
                     + openMarkup
                     + markup
                     + closeMarkup
                     + kept
                     + panel.document.name.substring(end + 1);
            }
            caret = Math.min(caret, anchor);
            if (needsSpace) {
               caret++;
            }
            // The markup counts as one item, plus one more when needsSpace added a space.
            caret++;
            anchor = caret;
            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";
            panel.repaint();
         }
      }
   }

   /** Deletes the character at the caret, or the selection, keeping
   tags that are still needed. */
   public void deleteChar() {
      synchronized (panel) {
         if (!panel.ready) {
            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }
         if (caret == anchor) {
            // Nothing happens on the last item: a caret there with no selection deletes nothing
            // and nothing is repainted.
            if (caret < panel.document.items.length - 1) {
               // An item that is not a newline loses its whole source span from its start through its
               // end.
               if (panel.document.items[caret].character != '\n') {
                  panel.document.name = panel.document.name.substring(0, panel.document.items[caret].start)
                        + panel.document.name.substring(panel.document.items[caret].end + 1);
                  anchor = caret;
               } else {
                  // A newline item's span is reconciled tag by tag: closing tags are kept, an
                  // opening tag closed later in the span is dropped with its closing tag, and an
                  // opening tag whose closing tag is already kept cancels it. Example: "</P><P>"
                  // leaves no tags.
                  int start = panel.document.items[caret].start;
                  int end = panel.document.items[caret].end;
                  String selection = panel.document.name.substring(start, end + 1);
                  String kept = "";
                  int marker = 0;
                  while ((marker = selection.indexOf('<', marker)) != -1) {
                     String tag = selection.substring(marker, selection.indexOf('>', marker) + 1);
                     selection = selection.substring(0, marker)
                           + selection.substring(selection.indexOf('>', marker) + 1);
                     if (tag.startsWith("</")) {
                        kept += tag;
                        continue;
                     }
                     String tagName;
                     if (tag.indexOf(' ') > -1) {
                        tagName = tag.substring(1, tag.indexOf(' '));
                     } else {
                        tagName = tag.substring(1, tag.indexOf('>'));
                     }
                     // BASEFONT, BR, HR and IMG are not reconciled; their opening tags are simply
                     // dropped.
                     if (!tagName.equals("BASEFONT") && !tagName.equals("BR")
                           && !tagName.equals("HR") && !tagName.equals("IMG")) {
                        int closing;
                        if ((closing = selection.indexOf("</" + tagName)) > -1) {
                           selection = selection.substring(0, closing)
                                 + selection.substring(selection.indexOf('>', closing) + 1);
                           continue;
                        }
                        int keptClosing;
                        if ((keptClosing = kept.indexOf("</" + tagName)) > -1) {
                           kept = kept.substring(0, keptClosing)
                                 + kept.substring(kept.indexOf('>', keptClosing) + 1);
                           continue;
                        }
                        kept += tag;
                     }
                  }
                  panel.document.name = panel.document.name.substring(0, start)
                        + kept
                        + panel.document.name.substring(end + 1);
                  caret = Math.min(caret, anchor);
                  anchor = caret;
               }
               needsSpace = false;
               openMarkup = "";
               closeMarkup = "";
               panel.repaint();
            }
         } else {
            // A selection is deleted from the first selected item's start to the last selected
            // item's end.
            int start = panel.document.items[Math.min(caret, anchor)].start;
            int end = panel.document.items[Math.max(caret, anchor) - 1].end;
            String selection = panel.document.name.substring(start, end + 1);
            String kept = "";
            int marker = 0;
            while ((marker = selection.indexOf('<', marker)) != -1) {
               String tag = selection.substring(marker, selection.indexOf('>', marker) + 1);
               selection = selection.substring(0, marker)
                     + selection.substring(selection.indexOf('>', marker) + 1);
               if (tag.startsWith("</")) {
                  kept += tag;
                  continue;
               }
               String tagName;
               if (tag.indexOf(' ') > -1) {
                  tagName = tag.substring(1, tag.indexOf(' '));
               } else {
                  tagName = tag.substring(1, tag.indexOf('>'));
               }
               // Same reconciliation as the newline case, applied to the whole selected span.
               if (!tagName.equals("BASEFONT") && !tagName.equals("BR")
                     && !tagName.equals("HR") && !tagName.equals("IMG")) {
                  int closing;
                  if ((closing = selection.indexOf("</" + tagName)) > -1) {
                     selection = selection.substring(0, closing)
                           + selection.substring(selection.indexOf('>', closing) + 1);
                     continue;
                  }
                  int keptClosing;
                  if ((keptClosing = kept.indexOf("</" + tagName)) > -1) {
                     kept = kept.substring(0, keptClosing)
                           + kept.substring(kept.indexOf('>', keptClosing) + 1);
                     continue;
                  }
                  kept += tag;
               }
            }
            panel.document.name = panel.document.name.substring(0, start)
                  + kept
                  + panel.document.name.substring(end + 1);
            // The caret lands where the selection began and the selection collapses.
            caret = Math.min(caret, anchor);
            anchor = caret;
            needsSpace = false;
            openMarkup = "";
            closeMarkup = "";
            // move empty tag pairs left before the caret into the pending markup
            Token item = panel.document.items[caret];
            // items still holds the layout from before the deletion, so items[caret] is the first
            // deleted item and item.start - 1 is the last source character before the splice,
            // which the edit did not move.
            if (item.tagSpec != null && item.tagSpec.length() > 0) {
               int wrapperEnd = item.start - 1;
               String[] wrapper = wrapperAt(wrapperEnd);
               if (wrapper != null) {
                  openMarkup = wrapper[0];
                  closeMarkup = wrapper[1];
                  // The found pairs are cut from the source and staged instead, so the next typed
                  // text is wrapped in them. Example: a wrapper of "<B>" and "</B>" meeting at
                  // wrapperEnd removes "<B></B>" from there.
                  panel.document.name = panel.document.name.substring(0, wrapperEnd - openMarkup.length() + 1)
                        + panel.document.name.substring(wrapperEnd + closeMarkup.length() + 1);
               }
            }
            panel.repaint();
         }
      }
   }

   /**
    * Stages tags that open a bulleted list around the next typed text instead of writing them now.
    * Outside any block it stages a plain list; inside OL or UL it closes the current item and
    * repeats the block's opening tag before the new list; inside another block it closes that
    * block and reopens it after the list.
    */
   public void startUnorderedList() {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         // Any queued shift is discarded before a new one is computed.
         pendingShift = 0; // clear any pending

         // side is the item before the caret, or the caret item itself at item 0 or just after a
         // newline; its blockType decides which tags are staged.
         int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;
         String tagTerminator = "";
         if (panel.document.items[side].blockType.length() == 0) {
            openMarkup = "<UL><LI>";
            closeMarkup = "</LI></UL>\r\n";
         } else if (panel.document.items[side].blockType.equals("OL")
               || panel.document.items[side].blockType.equals("UL")) {

            openMarkup = "</LI>"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<UL><LI>";
            closeMarkup = "</LI></UL>\r\n"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<LI>";
            // Starts at 1 in the list case; the position check below may add one more.
            pendingShift = 1;

         } else {
            openMarkup = "</" + panel.document.items[side].blockType + ">"
                  + "<UL><LI>";
            closeMarkup = "</LI></UL>\r\n"
                  + "<" + panel.document.items[side].blockType + ">";
         }



         // At item 0 or right after a newline nothing is added; on a newline or in mid-line the
         // shift grows by one. Example: mid-line inside a UL ends with pendingShift 2.
         if (caret == 0) {
            pendingShift += 0;
         } // at ^
         else if ((caret > 0)
               && (panel.document.items[caret - 1].character == '\n')) {
            pendingShift += 0;
         } else if (panel.document.items[caret].character == '\n') {
            pendingShift++;
         } // at v
         else { // we're in the middle of something, must shift. eat a char
            pendingShift++;
         }
      }
   }

   /**
    * Same staging as startUnorderedList, with OL tags in place of UL.
    */
   public void startOrderedList() {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         pendingShift = 0; // clear any pending
         // side and the block cases follow startUnorderedList exactly.
         int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;
         String tagTerminator = "";
         if (panel.document.items[side].blockType.length() == 0) {

            openMarkup = "<OL><LI>";
            closeMarkup = "</LI></OL>\r\n";
         } else if (panel.document.items[side].blockType.equals("OL")
               || panel.document.items[side].blockType.equals("UL")) {

            openMarkup = "</LI>"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<OL><LI>";
            closeMarkup = "</LI></OL>\r\n"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<LI>";
            // Starts at 1 inside a list, as in startUnorderedList.
            pendingShift = 1;

         } else {
            openMarkup = "</" + panel.document.items[side].blockType + ">"
                  + "<OL><LI>";
            closeMarkup = "</LI></OL>\r\n"
                  + "<" + panel.document.items[side].blockType + ">";
         }


         // The same position rule adds one on a newline or in mid-line.
         if (caret == 0) {
            pendingShift += 0;
         } // at ^
         else if ((caret > 0)
               && (panel.document.items[caret - 1].character == '\n')) {
            pendingShift += 0;
         } else if (panel.document.items[caret].character == '\n') {
            pendingShift++;
         } // at v
         else { // we're in the middle of something, must shift. eat a char
            pendingShift++;
         }
      } // synchronized
   }

   /**
    * Stages PRE tags around the next typed text, using the same side, block and shift rules as the
    * list commands.
    */
   public void startPreformatted() {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         pendingShift = 0; // clear any pending

         // side decides whether an enclosing list item or block is closed first and reopened
         // after.
         int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;
         String tagTerminator = "";
         if (panel.document.items[side].blockType.length() == 0) {
            openMarkup = "<PRE>";
            closeMarkup = "</PRE>\r\n";
         } else if (panel.document.items[side].blockType.equals("OL")
               || panel.document.items[side].blockType.equals("UL")) {

            openMarkup = "</LI>"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<PRE>";
            closeMarkup = "</PRE>\r\n"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<LI>";
            // Starts at 1 inside a list, before the position adjustment.
            pendingShift = 1;

         } else {
            openMarkup = "</" + panel.document.items[side].blockType + ">"
                  + "<PRE>";
            closeMarkup = "</PRE>\r\n"
                  + "<" + panel.document.items[side].blockType + ">";
         }

         if (caret == 0) {
            pendingShift += 0;
         } // at ^
         else if ((caret > 0)
               && (panel.document.items[caret - 1].character == '\n')) {
            pendingShift += 0;
         } else if (panel.document.items[caret].character == '\n') {
            pendingShift++;
         } // at v
         else { // we're in the middle of something, must shift. eat a char
            pendingShift++;
         }
      } // synchronized
   }

   /**
    * Stages BLOCKQUOTE tags around the next typed text, using the same side, block and shift rules
    * as the list commands.
    */
   public void startBlockQuote() {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         pendingShift = 0; // clear any pending

         int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;
         String tagTerminator = "";
         if (panel.document.items[side].blockType.length() == 0) {
            openMarkup = "<BLOCKQUOTE>";
            closeMarkup = "</BLOCKQUOTE>\r\n";
         } else if (panel.document.items[side].blockType.equals("OL")
               || panel.document.items[side].blockType.equals("UL")) {

            openMarkup = "</LI>"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<BLOCKQUOTE>";
            closeMarkup = "</BLOCKQUOTE>\r\n"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<LI>";
            // Starts at 1 inside a list, before the position adjustment.
            pendingShift = 1;

         } else {
            openMarkup = "</" + panel.document.items[side].blockType + ">"
                  + "<BLOCKQUOTE>";
            closeMarkup = "</BLOCKQUOTE>\r\n"
                  + "<" + panel.document.items[side].blockType + ">";
         }


         if (caret == 0) {
            pendingShift += 0;
         } // at ^
         else if ((caret > 0)
               && (panel.document.items[caret - 1].character == '\n')) {
            pendingShift += 0;
         } else if (panel.document.items[caret].character == '\n') {
            pendingShift++;
         } // at v
         else { // we're in the middle of something, must shift. eat a char
            pendingShift++;
         }
      } // synchronized
   }

   /**
    * Stages P tags around the next typed text, using the same side, block and shift rules as the
    * list commands.
    */
   public void startParagraph() {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         pendingShift = 0; // clear any pending

         int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;
         String tagTerminator = "";
         if (panel.document.items[side].blockType.length() == 0) {
            // Outside any block a bare paragraph is staged with no shift beyond the position rule.
            openMarkup = "<P>";
            closeMarkup = "</P>\r\n";

         } else if (panel.document.items[side].blockType.equals("OL")
               || panel.document.items[side].blockType.equals("UL")) {

            openMarkup = "</LI>"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<P>";
            closeMarkup = "</P>\r\n"
                  + "<" + panel.document.items[side].blockType + ">"
                  + "<LI>";
            pendingShift = 1;

         } else {
            openMarkup = "</" + panel.document.items[side].blockType + ">"
                  + "<P>";
            closeMarkup = "</P>\r\n"
                  + "<" + panel.document.items[side].blockType + ">";
         }


         if (caret == 0) {
            pendingShift += 0;
         } // at ^
         else if ((caret > 0)
               && (panel.document.items[caret - 1].character == '\n')) {
            pendingShift += 0;
         } else if (panel.document.items[caret].character == '\n') {
            pendingShift++;
         } // at v
         else { // we're in the middle of something, must shift. eat a char
            pendingShift++;
         }

      } // synchronized
   }

   /**
    * A rule at a collapsed caret is inserted as one item; over a selection it replaces the
    * selection while keeping the unbalanced tags.
    */
   public void insertRule() {

      if ((caret == anchor)) {
         insertMarkup("<HR>");
      } else {
         replaceSelectionRaw("<HR>");
      }
   }

   void insertLink(String url, String linkText) {

      // template for link is 
      // <a href=url>linkText</a>
      // followed by a space


      String appStr = "<A";

      // HREF is added only for a non-null, non-empty url, with the url placed inside double quotes
      // as given.
      if (url != null) {
         if (url.length() > 0) {
            appStr += " HREF=\"" + url + "\"";
         }
      }
      appStr += ">";
      // The anchor tags are staged with </A> innermost on the closing side, so insertText or
      // replaceSelection wraps the link text in them.
      openMarkup += appStr;
      closeMarkup = "</A>" + closeMarkup;
      if (linkText != null) {
         if (linkText.length() > 0) {
            appStr = linkText;
         } else {
            // Empty or null link text falls back to the URL-encoded url as the visible text.
            appStr = URLEncoder.encode(url);
         }
      } else {
         appStr = URLEncoder.encode(url);
      }

      // At a collapsed caret a trailing space follows the link, because maintainSpace is passed as
      // true.
      if (caret == anchor) {
         insertText(appStr, true);
      } else {
         replaceSelection(appStr);
      }

   }

   /**
    * Rewrites the opening tag of the DIV or P block around the caret with an align attribute,
    * reparsing its existing attributes so they are written back. Blocks of any other type are left
    * unchanged.
    */
   public void setAlignment(int alignment) {

      int side = (caret != 0) && (panel.document.items[caret - 1].character != '\n') ? caret - 1 : caret;

      if (!panel.document.items[side].blockType.equals("DIV")
            && !panel.document.items[side].blockType.equals("P")) {
         return;
      }

      String tagTerminator = "";
      // The tag rewritten is the last "<" + name opening found in the name before side's start.
      int idx = panel.document.name.substring(0, panel.document.items[side].start).lastIndexOf("<"
            + panel.document.items[side].blockType);
      // endTag is one past the tag's '>'; the rewrite happens only when idx found an opening tag.
      int endTag = panel.document.name.indexOf(">", idx) + 1;

      if ((idx > -1)
            && (endTag > -1)) {
         String text = panel.document.name.substring(idx, endTag).trim();
         // The angle brackets are stripped, and a leading '/' then marks a closing tag.
         text = text.substring(1, text.length() - 1);

         boolean opening = true;
         if (text.startsWith("/")) {
            text = text.substring(1);
            opening = false;
         }
         text = text.trim();
         String tag = "";
         String arg = "";
         String others = "";
         if (text.indexOf(' ') > -1) {
            tag = text.substring(0, text.indexOf(' '));
            arg = text.substring(text.indexOf(' ')).trim();
         } else {
            tag = text;
         }
         tag = tag.toUpperCase();
         HtmlTag htag = new HtmlTag(tag, opening);

         String name = "";
         String value = "";


         // Parses name=value pairs: a quoted value runs to the matching quote, an unquoted one to
         // the next space or the end. Example: align=left class="x y" gives align left and class x
         // y.
         while (arg.indexOf('=') > -1) {
            name = arg.substring(0, arg.indexOf('=')).trim();
            arg = arg.substring(arg.indexOf('=') + 1).trim();
            if ((arg.charAt(0) == '"')
                  || (arg.charAt(0) == '\'')) {
               value = arg.substring(1, arg.indexOf(arg.charAt(0), 1));
               arg = arg.substring(arg.indexOf(arg.charAt(0), 1) + 1).trim();
            } else if (arg.indexOf(' ') > -1) {
               value = arg.substring(0, arg.indexOf(' ')).trim();
               arg = arg.substring(arg.indexOf(' ')).trim();

            } else {
               value = arg.substring(0);
               arg = "";
            }


            htag.putAttribute(name, value);
         } // while we have name/values
         // Any other alignment value adds no align attribute.
         if (alignment == FontStyle.ALIGN_LEFT) {
            htag.putAttribute("align", "left");
         } else if (alignment == FontStyle.ALIGN_CENTER) {
            htag.putAttribute("align", "center");
         } else if (alignment == FontStyle.ALIGN_RIGHT) {
            htag.putAttribute("align", "right");
         }

         // The tag is rebuilt with every attribute value in double quotes, in the order htag.keys
         // returns them.
         tag = "<" + (htag.opening ? "" : "/") + htag.tagName;
         for (Enumeration enumer = htag.keys(); enumer.hasMoreElements();) {
            String key = (String) enumer.nextElement();
            String value1 = (String) htag.getAttribute(key);
            tag += " " + key + "=\"" + value1 + "\"";
         }
         tag += ">";



         // Only the tag between idx and endTag is replaced; panel.ready is not cleared here.
         panel.document.name = panel.document.name.substring(0, idx)
               + tag
               + panel.document.name.substring(endTag);
         panel.repaint();
      }
   }

   /**
    * With a collapsed caret it stages a FONT tag holding only the non-empty attributes for the
    * next insertion. With a selection it wraps the selected source in a new FONT tag at once,
    * first removing FONT pairs inside it and moving unmatched FONT openings after it.
    */
   public void applyFont(String fontName, String color, String highlight, String fontSize) {
      if (caret == anchor) {
         openMarkup += "<FONT";

         if (fontName.length() > 0) {
            openMarkup += " face=\"" + fontName + "\"";
         }
         if (fontSize.length() > 0) {
            openMarkup += " size=\"" + fontSize + "\"";
         }
         if (color.length() > 0) {
            openMarkup += " color=\"" + color + "\"";
         }
         if (highlight.length() > 0) {
            openMarkup += " bgcolor=\"" + highlight + "\"";
         }
         openMarkup += ">";

         closeMarkup = "</FONT>" + closeMarkup;

      } else {
         openMarkup = "";
         closeMarkup = "";


         // The source span runs from the first selected item's start to the last selected item's
         // end.
         int start = (caret < anchor) ? caret : anchor;
         start = panel.document.items[start].start;

         int end = (caret >= anchor) ? caret : anchor;
         end = panel.document.items[end - 1].end;

         String xtnsn = "";
         openMarkup += "<FONT";

         if (fontName.length() > 0) {
            openMarkup += " face=\"" + fontName + "\"";
         }
         if (fontSize.length() > 0) {
            openMarkup += " size=\"" + fontSize + "\"";
         }
         if (color.length() > 0) {
            openMarkup += " color=\"" + color + "\"";
         }
         if (highlight.length() > 0) {
            openMarkup += " bgcolor=\"" + highlight + "\"";
         }
         openMarkup += ">";

         closeMarkup = "</FONT>" + closeMarkup;


         String selection = panel.document.name.substring(start, end + 1);
         Span span = new Span();
         // Each opening FONT with a later closing FONT is removed together with it. Example: a
         // selection "<FONT size=2>a</FONT>b" becomes "ab" inside the new tag.
         while ((span.start < selection.length())
               && (findTag(selection, "FONT", true, span) != null)) {
            Span end2 = new Span();
            end2.start = span.end;
            if (findTag(selection, "FONT", false, end2) != null) {
               selection = selection.substring(0, span.start)
                     + selection.substring(span.end + 1, end2.start)
                     + selection.substring(end2.end + 1);

               // Restarting at 0 after each change rescans the shortened string.
               span.start = 0;
            } else {
               // An opening FONT with no closing tag in the selection is moved after the new
               // closing tag, so it still opens where the selection ends.
               closeMarkup = closeMarkup + selection.substring(span.start, span.end + 1);
               selection = selection.substring(0, span.start)
                     + selection.substring(span.end + 1);
            }
            span.start = 0;
         }

         panel.document.name = panel.document.name.substring(0, start)
               + openMarkup
               + selection
               + closeMarkup
               + panel.document.name.substring(end + 1);
         // The staged markup was just written, so it is cleared.
         openMarkup = "";
         closeMarkup = "";


         panel.repaint();
      }

   }

   /**
    * Toggles teletype style. With a collapsed caret it stages <TT> tags, or closes and reopens the
    * code tag in effect at the caret, for the next insertion. With a selection it removes every
    * CODE, KBD and TT tag from the selected source and rewrites it with new wrapping tags.
    */
   public void setTeletype(boolean truth) {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         if (caret == anchor) {
            String tagTerminator = "";
            if (truth) {
               openMarkup = "<TT>" + openMarkup;
               closeMarkup += "</TT>";
            } else {

               // At column 0 the caret item's own tag is used; elsewhere the tag of the item
               // before the caret.
               if (panel.document.items[caret].column == 0) {
                  tagTerminator = panel.document.items[caret].codeTag();
               } else {
                  tagTerminator = panel.document.items[caret - 1].codeTag();
               }
               // A null tag means no code style is in effect, so nothing is staged.
               if (tagTerminator != null) {
                  openMarkup = "</" + tagTerminator + ">" + openMarkup;
                  closeMarkup += "<" + tagTerminator + ">";
               }
            }
         } else {
            openMarkup = "";
            closeMarkup = "";
            int start = (caret < anchor) ? caret : anchor;
            start = panel.document.items[start].start;

            int end = (caret >= anchor) ? caret : anchor;
            end = panel.document.items[end - 1].end;

            boolean markupFound = false;
            String selection = panel.document.name.substring(start, end + 1);
            int marker = 0;
            // marker advances only past tags that are kept; a removed tag's place is taken by the
            // text after it, so the same index is searched again.
            while ((marker = selection.indexOf('<', marker)) != -1) {
               int marker2 = selection.indexOf('>', marker);
               String tag = selection.substring(marker, marker2 + 1);

               String tagName;

               // get code off matching end tag

               if (tag.startsWith("</")) {
                  // Closing tags skip the "</" so both forms yield the bare name, and a tag with
                  // attributes is cut at its first space.
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(2, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(2, tag.indexOf('>'));
                  }
               } // in case this is the start tag
               else {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(1, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(1, tag.indexOf('>'));
                  }
               }

               if ((tagName.toUpperCase().equals("CODE"))
                     || (tagName.toUpperCase().equals("KBD"))
                     || (tagName.toUpperCase().equals("TT"))) {
                  // Turning the style on moves each removed tag before the selection and marks it
                  // found; turning it off moves each removed tag after the selection.
                  selection = selection.substring(0, marker)
                        + selection.substring(selection.indexOf(">", marker) + 1);
                  if (!truth) {
                     closeMarkup = tag + closeMarkup;
                  } else {
                     openMarkup += tag;
                     markupFound = true;
                  }
               } else {
                  marker++;

               }


            }
            // if none of the tag is markedup
            if (!markupFound) {
               // When no such tag was inside, TT is added unless both ends of the selection are
               // already code; turning off closes and reopens the first selected item's code tag
               // when either end is code.
               if (truth) {
                  if (!panel.document.items[Math.min(caret, anchor)].isCode()
                        || !panel.document.items[Math.max(caret, anchor) - 1].isCode()) {
                     openMarkup += "<TT>";
                     closeMarkup = "</TT>" + closeMarkup;
                  }
               } else {
                  if (panel.document.items[Math.min(caret, anchor)].isCode()
                        || panel.document.items[Math.max(caret, anchor) - 1].isCode()) {
                     openMarkup += "</"
                           + panel.document.items[Math.min(caret, anchor)].codeTag() + ">";
                     closeMarkup = "<"
                           + panel.document.items[Math.min(caret, anchor)].codeTag() + ">";
                  }
               }
            }

            panel.document.name = panel.document.name.substring(0, start)
                  + openMarkup
                  + selection
                  + closeMarkup
                  + panel.document.name.substring(end + 1);
            panel.repaint();
         }
      } // synchronized
   }

   /**
    * Same scheme as setTeletype for strike styles; DEL, SAMP, S and STRIKE inside a selection all
    * count as strike tags.
    */
   public void setStrikethrough(boolean truth) {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         if (caret == anchor) {
            String tagTerminator = "";
            if (truth) {
               openMarkup = "<S>" + openMarkup;
               closeMarkup += "</S>";
            } else {

               // At column 0 the caret item's own strike tag is used, elsewhere that of the item
               // before the caret; null means none.
               if (panel.document.items[caret].column == 0) {
                  tagTerminator = panel.document.items[caret].strikeTag();
               } else {
                  tagTerminator = panel.document.items[caret - 1].strikeTag();
               }
               if (tagTerminator != null) {

                  openMarkup = "</" + tagTerminator + ">" + openMarkup;
                  closeMarkup += "<" + tagTerminator + ">";
               }
            }
         } else {
            openMarkup = "";
            closeMarkup = "";
            int start = (caret < anchor) ? caret : anchor;
            start = panel.document.items[start].start;

            int end = (caret >= anchor) ? caret : anchor;
            end = panel.document.items[end - 1].end;


            boolean markupFound = false;
            String selection = panel.document.name.substring(start, end + 1);
            int marker = 0;
            while ((marker = selection.indexOf('<', marker)) != -1) {
               int marker2 = selection.indexOf('>', marker);
               String tag = selection.substring(marker, marker2 + 1);

               String tagName;

               // get code off matching end tag

               if (tag.startsWith("</")) {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(2, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(2, tag.indexOf('>'));
                  }
               } // in case this is the start tag
               else {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(1, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(1, tag.indexOf('>'));
                  }
               }

               // Matching is done on the upper-cased name, so tags in any letter case are found.
               if ((tagName.toUpperCase().equals("DEL"))
                     || (tagName.toUpperCase().equals("SAMP"))
                     || (tagName.toUpperCase().equals("S"))
                     || (tagName.toUpperCase().equals("STRIKE"))) {
                  selection = selection.substring(0, marker)
                        + selection.substring(selection.indexOf(">", marker) + 1);
                  if (!truth) {
                     closeMarkup = tag + closeMarkup;
                  } else {
                     openMarkup += tag;
                     markupFound = true;
                  }
               } else {
                  marker++;
               }
            }
            // if none of the tag is markedup
            if (!markupFound) {
               if (truth) {
                  if (!panel.document.items[Math.min(caret, anchor)].isStrike()
                        || !panel.document.items[Math.max(caret, anchor) - 1].isStrike()) {
                     openMarkup += "<S>";
                     closeMarkup = "</S>" + closeMarkup;
                  }
               } else {
                  if (panel.document.items[Math.min(caret, anchor)].isStrike()
                        || panel.document.items[Math.max(caret, anchor) - 1].isStrike()) {

                     // The tag closed and reopened is the first selected item's strikeTag, written
                     // with </ before the selection and < after it.
                     openMarkup += "</"
                           + panel.document.items[Math.min(caret, anchor)].strikeTag() + ">";
                     closeMarkup = "<"
                           + panel.document.items[Math.min(caret, anchor)].strikeTag() + ">";

                  }
               }
            }
            panel.document.name = panel.document.name.substring(0, start)
                  + openMarkup
                  + selection
                  + closeMarkup
                  + panel.document.name.substring(end + 1);

            panel.repaint();

         }
      }
   }

   /**
    * Same scheme with U. With a collapsed caret, turning it off also removes staged <U> and </U>
    * from the pending markup before closing any underline in effect.
    */
   public void setUnderline(boolean truth) {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         if (caret == anchor) {
            String tagTerminator = "";
            if (truth) {
               openMarkup = "<U>" + openMarkup;
               closeMarkup += "</U>";
            } else {
               // HtmlPanel.replaceText drops the staged underline tags from the pending markup.
               closeMarkup = HtmlPanel.replaceText(closeMarkup, "</U>", "");
               openMarkup = HtmlPanel.replaceText(openMarkup, "<U>", "");


               if (panel.document.items[caret].column == 0) {
                  tagTerminator = panel.document.items[caret].underlineTag();
               } else {
                  tagTerminator = panel.document.items[caret - 1].underlineTag();
               }
               if (tagTerminator != null) {
                  openMarkup = "</" + tagTerminator + ">" + openMarkup;
                  closeMarkup += "<" + tagTerminator + ">";
               }
            }
         } else {

            openMarkup = "";
            closeMarkup = "";
            int start = (caret < anchor) ? caret : anchor;
            start = panel.document.items[start].start;

            int end = (caret >= anchor) ? caret : anchor;
            end = panel.document.items[end - 1].end;


            boolean markupFound = false;
            String selection = panel.document.name.substring(start, end + 1);
            int marker = 0;
            while ((marker = selection.indexOf('<', marker)) != -1) {
               int marker2 = selection.indexOf('>', marker);
               String tag = selection.substring(marker, marker2 + 1);

               String tagName;

               // get code off matching end tag

               if (tag.startsWith("</")) {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(2, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(2, tag.indexOf('>'));
                  }
               } // in case this is the start tag
               else {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(1, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(1, tag.indexOf('>'));
                  }
               }

               // Only U counts as an underline tag inside a selection.
               if ((tagName.toUpperCase().equals("U"))) {
                  selection = selection.substring(0, marker)
                        + selection.substring(selection.indexOf(">", marker) + 1);
                  if (!truth) {
                     closeMarkup = tag + closeMarkup;
                  } else {
                     openMarkup += tag;
                     markupFound = true;
                  }
               } else {
                  marker++;
               }
            }
            // if none of the tag is markedup
            if (!markupFound) {
               if (truth) {
                  if (!panel.document.items[Math.min(caret, anchor)].isUnderline()
                        || !panel.document.items[Math.max(caret, anchor) - 1].isUnderline()) {
                     openMarkup += "<U>";
                     closeMarkup = "</U>" + closeMarkup;
                  }
               } else {
                  if (panel.document.items[Math.min(caret, anchor)].isUnderline()
                        || panel.document.items[Math.max(caret, anchor) - 1].isUnderline()) {

                     // Turning off writes a literal </U> before the selection and <U> after it,
                     // rather than the item's own tag name.
                     openMarkup += "</U>";
                     closeMarkup = "<U>";

                  }
               }
            }
            panel.document.name = panel.document.name.substring(0, start)
                  + openMarkup
                  + selection
                  + closeMarkup
                  + panel.document.name.substring(end + 1);

            panel.repaint();

         }
      } // synchronized
   }

   public void setItalic(boolean truth) {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         if (caret == anchor) {
            String tagTerminator = "";
            if (truth) {
               openMarkup = "<I>" + openMarkup;
               closeMarkup += "</I>";
            } else {
               closeMarkup = HtmlPanel.replaceText(closeMarkup, "</I>", "");
               openMarkup = HtmlPanel.replaceText(openMarkup, "<I>", "");


               // At column 0 the caret item's own italic tag is used, elsewhere that of the item
               // before the caret.
               if (panel.document.items[caret].column == 0) {
                  tagTerminator = panel.document.items[caret].italicTag();
               } else {
                  tagTerminator = panel.document.items[caret - 1].italicTag();
               }

               if (tagTerminator != null) {
                  openMarkup = "</" + tagTerminator + ">" + openMarkup;
                  closeMarkup += "<" + tagTerminator + ">";

               }
            }
         } else {
            openMarkup = "";
            closeMarkup = "";
            int start = (caret < anchor) ? caret : anchor;
            start = panel.document.items[start].start;

            int end = (caret >= anchor) ? caret : anchor;
            end = panel.document.items[end - 1].end;


            boolean markupFound = false;
            String selection = panel.document.name.substring(start, end + 1);
            int marker = 0;
            while ((marker = selection.indexOf('<', marker)) != -1) {
               int marker2 = selection.indexOf('>', marker);
               String tag = selection.substring(marker, marker2 + 1);

               String tagName;

               // get code off matching end tag

               if (tag.startsWith("</")) {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(2, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(2, tag.indexOf('>'));
                  }
               } // in case this is the start tag
               else {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(1, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(1, tag.indexOf('>'));
                  }
               }

               // Matching is done on the upper-cased name, so any of the six tags in any letter
               // case is removed.
               if ((tagName.toUpperCase().equals("CITE"))
                     || (tagName.toUpperCase().equals("DFN"))
                     || (tagName.toUpperCase().equals("EM"))
                     || (tagName.toUpperCase().equals("INS"))
                     || (tagName.toUpperCase().equals("VAR"))
                     || (tagName.toUpperCase().equals("I"))) {
                  selection = selection.substring(0, marker)
                        + selection.substring(selection.indexOf(">", marker) + 1);
                  if (!truth) {
                     closeMarkup = tag + closeMarkup;
                  } else {
                     openMarkup += tag;
                     markupFound = true;
                  }
               } else {
                  marker++;
               }
            }
            // if none of the tag is markedup
            if (!markupFound) {
               if (truth) {
                  if (!panel.document.items[Math.min(caret, anchor)].isItalic()
                        || !panel.document.items[Math.max(caret, anchor) - 1].isItalic()) {
                     openMarkup += "<I>";
                     closeMarkup = "</I>" + closeMarkup;
                  }
               } else {
                  if (panel.document.items[Math.min(caret, anchor)].isItalic()
                        || panel.document.items[Math.max(caret, anchor) - 1].isItalic()) {

                     openMarkup += "</I>";
                     closeMarkup = "<I>";
                  }
               }
            }

            panel.document.name = panel.document.name.substring(0, start)
                  + openMarkup
                  + selection
                  + closeMarkup
                  + panel.document.name.substring(end + 1);

            panel.repaint();

         }
      }
   }

   /**
    * Same scheme as setItalic for bold; STRONG and B inside a selection both count as bold tags.
    */
   public void setBold(boolean truth) {
      synchronized (panel) {
         if (!panel.ready) {

            try {
               panel.repaint();
               panel.wait();
            } catch (Exception ex) {
            }
         }

         if (caret == anchor) {
            String tagTerminator = "";
            if (truth) {
               openMarkup = "<B>" + openMarkup;
               closeMarkup += "</B>";
            } else {
               closeMarkup = HtmlPanel.replaceText(closeMarkup, "</B>", "");
               openMarkup = HtmlPanel.replaceText(openMarkup, "<B>", "");


               if (panel.document.items[caret].column == 0) {
                  tagTerminator = panel.document.items[caret].boldTag();
               } else {
                  tagTerminator = panel.document.items[caret - 1].boldTag();
               }
               if (tagTerminator != null) {

                  openMarkup = "</" + tagTerminator + ">" + openMarkup;
                  closeMarkup += "<" + tagTerminator + ">";
               }
            }
         } else {
            openMarkup = "";
            closeMarkup = "";
            int start = (caret < anchor) ? caret : anchor;
            start = panel.document.items[start].start;

            int end = (caret >= anchor) ? caret : anchor;
            end = panel.document.items[end - 1].end;


            boolean markupFound = false;
            String selection = panel.document.name.substring(start, end + 1);
            int marker = 0;
            while ((marker = selection.indexOf('<', marker)) != -1) {
               int marker2 = selection.indexOf('>', marker);
               String tag = selection.substring(marker, marker2 + 1);

               String tagName;

               // get code off matching end tag

               if (tag.startsWith("</")) {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(2, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(2, tag.indexOf('>'));
                  }
               } // in case this is the start tag
               else {
                  if (tag.indexOf(' ') > -1) {
                     tagName = tag.substring(1, tag.indexOf(' '));
                  } else {
                     tagName = tag.substring(1, tag.indexOf('>'));
                  }
               }

               // Matching is done on the upper-cased name, so both tags in any letter case are
               // removed.
               if ((tagName.toUpperCase().equals("STRONG"))
                     || (tagName.toUpperCase().equals("B"))) {
                  selection = selection.substring(0, marker)
                        + selection.substring(selection.indexOf(">", marker) + 1);
                  if (!truth) {
                     closeMarkup = tag + closeMarkup;
                  } else {
                     openMarkup += tag;
                     markupFound = true;
                  }
               } else {
                  marker++;
               }
            }
            // if none of the tag is markedup
            if (!markupFound) {
               if (truth) {
                  if (!panel.document.items[Math.min(caret, anchor)].isBold()
                        || !panel.document.items[Math.max(caret, anchor) - 1].isBold()) {
                     openMarkup += "<B>";
                     closeMarkup = "</B>" + closeMarkup;
                  }
               } else {
                  if (panel.document.items[Math.min(caret, anchor)].isBold()
                        || panel.document.items[Math.max(caret, anchor) - 1].isBold()) {

                     // Turning off writes a literal </B> before the selection and <B> after it,
                     // rather than the item's own tag name.
                     openMarkup += "</B>";
                     closeMarkup = "<B>";
                  }
               }
            }
            panel.document.name = panel.document.name.substring(0, start)
                  + openMarkup
                  + selection
                  + closeMarkup
                  + panel.document.name.substring(end + 1);

            panel.repaint();

         }
      }

   }
}
