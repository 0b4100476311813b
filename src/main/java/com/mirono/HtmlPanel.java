package com.mirono;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Simple html component with methods to allow creating a html document
 * programmatically.
 */
public class HtmlPanel extends Panel implements ComponentListener {
  HtmlView view;
  Scrollbar scrollbar;
  Stack history;
  private String lastText;
  StringBuffer buffer;
  private static String urlEndChars = " \n<\r";
  private static String emailChars = "_.-";
  private static String urlStartChars = " \n>";
  private Dimension lastSize = new Dimension(0, 0);
  GridBagConstraints scrollConstraints;
  private boolean pendingUpdate;
  private ScrollUpdater scrollUpdater;
  private Vector listeners = new Vector();
  private Applet applet;

  /**
   * Package accessor so ScrollUpdater can reach the private listener list.
   */
  static Vector getListeners(HtmlPanel panel) {
    return panel.listeners;
  }
  public void componentHidden(ComponentEvent e) {
  }
  public void componentShown(ComponentEvent e) {
  }
  public void componentMoved(ComponentEvent e) {
  }
  public void componentResized(ComponentEvent e) {
    refresh();
  }
  
  private String identity(String val) {
    return val;
  }
  
  void fireAppended(String appended) {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();)
      ((HtmlListener)e.nextElement()).onTextAppended(appended);
  }
    
  /**
   * Listeners hear only changes. The first call always notifies, and repeating the last text is
   * ignored. lastText is updated after the listeners have run.
   */
  void setText(String text) {
    if (lastText == null || !lastText.equals(text)) {
      for (Enumeration e = listeners.elements(); e.hasMoreElements();)
        ((HtmlListener)e.nextElement()).onTextSet(text);
      lastText = text;
    }
  }
  
  void fireCleared() {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();)
      ((HtmlListener)e.nextElement()).onCleared();
  }
  
  public void requestFocus() {
    view.requestFocus();
  }
  
  /**
   * Inserts a link through the input handler.
   * @param link The link target
   * @param replacementText The replacement text
   */
  public void addLink (String link, String replacementText) {
    view.inputHandler.insertLink(link, replacementText);
  }

  /**
   * Adds a horizontal line. Replaces selected text.
   */
  public void addRule() {
    String rule = "<HR>";
    // With no selection the markup goes in at the caret; otherwise it replaces the selection.
    if (view.inputHandler.caret == view.inputHandler.anchor)
      view.inputHandler.insertMarkup(rule);
    else
      view.inputHandler.replaceSelectionRaw(rule);
  }
  
  /**
   * Append an image to the document. Will replace selected text.
   * @param uri The uri of the image
   */
  public void addImage(String uri) {
    String text = "<IMG SRC=\"" + uri + "\">";
    if (view.inputHandler.caret == view.inputHandler.anchor)
      view.inputHandler.insertMarkup(text);
    else
      view.inputHandler.replaceSelectionRaw(text);
  }
    
  public void addListener(HtmlListener listener) {
    listeners.addElement(listener);
  }
  
  public boolean isUnderline() {
    return view.document.items[currentIndex()].isUnderline();
  }
  
  public boolean isItalic() {
    return view.document.items[currentIndex()].isItalic();
  }
  
  public boolean isBold() {
    return view.document.items[currentIndex()].isBold();
  }
  
  /**
   * Picks the cell whose state answers isUnderline, isItalic and isBold, and requires at
   * least one cell. With the caret past the last cell, a trailing cell whose character is 0 is skipped
   * unless it is the only one. Otherwise the caret's own cell is used only at column 0 at the
   * start of a line; else the cell before it.
   */
  private int currentIndex() {
    if (view.document.items.length <= view.inputHandler.caret) {
      if (view.document.items[view.document.items.length - 1].character == 0) {
      if (view.document.items.length == 1)
        return 0;
      else
        return view.document.items.length - 2;
      } else
        return view.document.items.length - 1;
    } else
      return view.document.items[view.inputHandler.caret].column == 0 && (
        view.inputHandler.caret == 0 || view.document.items[view.inputHandler.caret - 1].character == '\n') ?
          view.inputHandler.caret : view.inputHandler.caret - 1;
  }
  
  public void applyFont(String fontName, String color, String highlight, String fontSize) {
      view.inputHandler.applyFont(fontName, color, highlight, fontSize);
  }
  
  public void setUnderline(boolean underline) {
    view.inputHandler.setUnderline(underline);
  }
    
  public void setItalic(boolean italic) {
    view.inputHandler.setItalic(italic); 
  }
  
  public void setBold(boolean bold) {
    view.inputHandler.setBold(bold);
  }
  
  public void clear() {
    view.reset();
  }
  
  public void refresh() {
    view.repaint();
  }
  
  /**
   * Append text to the document. Will replace selected text.
   * @param msg The text to be appended
   */
  public void addText(String msg) {
    if (view.inputHandler.caret == view.inputHandler.anchor)
      view.inputHandler.insertText(msg, true);
    else
      view.inputHandler.replaceSelection(msg);
  }

  public String getText() {
    return identity(view.document.name);
  }

  /**
   * Replaces every non-overlapping match left to right, and replacement text is never rescanned.
   * Example: ("aaa", "aa", "b") gives "ba". With no match the same string is returned.
   */
  static String replaceText(String sourceText, String toReplace,
      String replacement) {
    // Optomise for no occurrences
    if (sourceText.indexOf(toReplace) == -1)
      return sourceText;
    StringBuffer builder = new StringBuffer(sourceText.length());
    int readPos = 0;
    int sourceTextLength = sourceText.length();
    int toReplaceLength = toReplace.length();
    while (readPos < sourceTextLength) {
      int nextOccurrence = sourceText.indexOf(toReplace, readPos);
      if (nextOccurrence == -1) { // No more occurrences, copy the rest over
        builder.append(sourceText.substring(readPos, sourceTextLength));
        break;
      } else {
        builder.append(sourceText.substring(readPos, nextOccurrence));
        builder.append(replacement);
        readPos = nextOccurrence + toReplaceLength;
      }
    }
    sourceText = builder.toString();
    return sourceText;
  }

  /**
   * Convert email addresses to mailto: links
   * @param text  Text containing email addresses
   */
  public static String linkifyEmails(String text) {
    for (int i = text.indexOf('@'); i != -1;
         i = text.indexOf('@', i + 1)) {
      int j = Integer.MAX_VALUE, k = -1, l = text.length();
      for (j = i - 1; j > -1; j--) {
        char c = text.charAt(j);
        if (Character.isLetterOrDigit(c) || c == '_' ||
            emailChars.indexOf(c) != -1)
          continue;
        break;
      }
      for (k = i + 1; k < l; k++) {
        char c = text.charAt(k);
        if (Character.isLetterOrDigit(c) ||  c == '_' ||
            emailChars.indexOf(c) != -1)
          continue;
        break;
      }
      if (j == i - 1 || k == i + 1)
        continue;
      String address;
      if (k == l)
        address = text.substring(j + 1);
      else
        address = text.substring(j + 1, k);
      String replacedText = "<A HREF=\"mailto:" + address + "\">" +
          address + "</A>";
      String fullText;
      if (j > -1)
        fullText = text.substring(0, j + 1) + replacedText;
      else
        fullText = replacedText;
      if (k != l)
        fullText += text.substring(k);
      text = fullText;
      // Points at the last character of the inserted link, so the next search starts after it and
      // never meets the '@' inside the link.
      i = j + replacedText.length();
    }
    return text;
  }
  
  /**
   * Convert URLs to links
   * @param text  Text containing URLs
   * @param prefixes  Prefixes to linkify
   */
  public static String linkifyUrls(String text, String [] prefixes) {
    for (int m = 0; m < prefixes.length; m++) {
      int i = text.indexOf(prefixes[m]);
      while (i != -1) {
        if (i > 0) {
          char c = text.charAt(i - 1);
          if (urlStartChars.indexOf(c) == -1) {
            i = text.indexOf(prefixes[m], i + 1);
            continue;
          }
        }
        int k = -1;
        int l = text.length();
        for (k = i; k < l; k++) {
          char c = text.charAt(k);
          if (urlEndChars.indexOf(c) != -1)
            break;
        }
        String address;
        if (k == l)
          address = text.substring(i);
        else
          address = text.substring(i, k);
        String replacedText = "<A HREF=\"" + address + "\">" +
            address + "</A>";
        String fullText = text.substring(0, i) + replacedText;
        if (k != l)
          fullText += text.substring(k);
        text = fullText;
        // Resume after the inserted link. Its display text follows '>', so rescanning it would
        // wrap the URL again.
        i = text.indexOf(prefixes[m], i + replacedText.length());
      }
    }
    return text;
  }
    
  
  /**
   * Replaces each pair of entity strings in the text
   * @param sourceText  The text to process
   * @param entities  Pairs of strings to replace
   * @param reverse   True replaces the first of each pair with the second,
   *                  false the second with the first
   */
  public static String replaceEntities(String sourceText,
      String[][] entities, boolean reverse) {
    // Pairs run in array order, each on the result of the previous, so an earlier pair's output
    // can be matched by a later one.
    for (int i = 0; i < entities.length; i++) {
      sourceText = replaceText(sourceText,
          entities[i][reverse ? 0 : 1],
          entities[i][reverse ? 1 : 0]);
    }
    return sourceText;
  }

  /**
   * Appends the given text to the html document.
   * @param html Html text to append.
   */
  public void appendHtml(String html) {
    view.appendHtml(html);
    // Lets the next doLayout of a read-only view jump to the bottom. The flag is cleared only
    // when the scrollbar is recalculated.
    pendingUpdate = true;
  }
  
  public void validate() {
    if (getParent() != null)
      getParent().doLayout();
    super.validate();
  }
  
  public void doLayout() {
    super.doLayout();
    boolean changedState = false;
    boolean currentValid = scrollbar.isVisible();
    // Scrollbar work runs only when the content size differs from the last recorded one. Returning
    // here leaves pendingUpdate set.
    if (lastSize.equals(view.contentSize))
      return;
    int maximum = view.getSize().height;
    // Read-only views keep the scrollbar configured but never show or hide it here. An
    // interactive view shows it only while the content is at least as tall as the view.
    if (view.readOnly || maximum <= view.contentSize.height) {
      if (!view.readOnly && !currentValid) {
        // The scrollbar will be added
        changedState = true;
        view.logEvent("added");
        scrollbar.setVisible(true);
      }
      scrollbar.setMaximum(view.contentSize.height);
      scrollbar.setMinimum(0);
      // Maximum is the content height and the visible amount is the view height, so the value
      // spans 0 to content minus view. Content 900 and view 300 give at most 600.
      scrollbar.setVisibleAmount(maximum);
      if (view.contentSize.height > maximum) {
        // Jump to the bottom after an append in a read-only view, or in an interactive view whose
        // caret sits on the last cell.
        if ((view.readOnly && pendingUpdate) || 
            (!view.readOnly && view.inputHandler.caret ==
              view.document.items.length - 1)) {
          scrollbar.setValue(view.contentSize.height);
          view.setScrollY(view.contentSize.height - maximum);
        }
      } else
        view.repaint();
      pendingUpdate = false;
    } else {
      if (currentValid) {
        // The scrollbar will be removed
        changedState = true;
        scrollbar.setVisible(false);
        view.logEvent("removed");
      }
      view.setScrollY(0);
    }
    if (changedState) {
        // Lay out again so the view takes or gives back the scrollbar's column.
        super.doLayout();
        view.logEvent("after relayout change:"+view.getSize());
    } 
    lastSize.setSize(view.contentSize);
  }
  
  public void resetView() {
    view.syncCursorStyle();
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(Color.black);
    Dimension viewSize = view.getSize();
    // The view sits inside a 1-pixel inset on each side. A width gap under 4 leaves no scrollbar
    // beside it, so the full box is drawn; otherwise the right edge is left to the scrollbar.
    boolean full = getSize().width - viewSize.width < 4;
    view.logEvent("full="+full);
    if (!full) {
      g.drawLine(0, 0, viewSize.width + 1, 0);
      g.drawLine(0, 0, 0, viewSize.height + 1);
      g.drawLine(0, viewSize.height + 1, viewSize.width + 1, viewSize.height + 1);
    } else {
      g.drawRect(0, 0, viewSize.width + 1, viewSize.height + 1);
    }
  }

  private void init(boolean interactiveView, String text) {
    setLayout(new GridBagLayout());

    view = new HtmlView(this, applet, text, interactiveView);
    scrollbar = new Scrollbar();
    // The 1-pixel insets leave room for the border drawn in paint. The scrollbar column has zero
    // horizontal weight, so the view takes all extra width.
    add(view, new GridBagConstraints(0, 0, 1, 1, 1, 
      1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(1, 1, 1, 1), 0, 0));
    scrollConstraints = new GridBagConstraints(1, 0, 1, 1, 
      0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 0), 0, 0);
    add(scrollbar, scrollConstraints);
    // Read-only views do not submit on Enter. Interactive ones submit on Enter and get
    // caret-driven onUpdate events.
    view.inputHandler.readOnly = !interactiveView;
    view.inputHandler.submitOnEnter = interactiveView;
    
    if (interactiveView) {
      scrollUpdater = new ScrollUpdater(this, null);
      view.inputHandler.addCaretListener(scrollUpdater);
    }
  
    scrollbar.setBlockIncrement(150);
    scrollbar.setUnitIncrement(20);
    scrollbar.addAdjustmentListener(new ScrollListener(this));
    addComponentListener(this);
  }
  
  /**
   * Create a html panel.
   * @param applet The applet hosting the panel
   * @param text Initial html content of the panel
   */
  public HtmlPanel(Applet applet, boolean interactiveView, String text) {
    buffer = new StringBuffer();
    history = new Stack();
    // The applet must be set before init, which hands it to the new HtmlView.
    this.applet = applet;
    init(interactiveView, text);
  }

 HtmlPanel(Applet applet, String text) {
    this(applet, true, text);
  }
  
}
