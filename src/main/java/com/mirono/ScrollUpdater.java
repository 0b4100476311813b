/*
 * Calls onUpdate on every HtmlListener registered with the panel for each change event; HtmlPanel
 * adds it as a caret listener only for interactive views.
 */
package com.mirono;

import java.util.Enumeration;

class ScrollUpdater implements ChangeListener {
  private final HtmlPanel panel;

  ScrollUpdater(HtmlPanel p, Callback unused) {
    this(p);
  }

  public void onChange(ChangeEvent e) {
    for (Enumeration elements = HtmlPanel.getListeners(panel).elements(); elements.hasMoreElements();)
      ((HtmlListener)elements.nextElement()).onUpdate();
  }
  private ScrollUpdater(HtmlPanel p) {
    panel = p;
  }

}
