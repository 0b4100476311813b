/*
 * Scrolls the panel's view to the scrollbar's current value whenever the scrollbar is adjusted.
 */
package com.mirono;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollListener implements AdjustmentListener {
  private final HtmlPanel panel;

  public void adjustmentValueChanged(AdjustmentEvent e) {
    panel.view.setScrollY(panel.scrollbar.getValue());
  }
  ScrollListener(HtmlPanel p) {
    panel = p;
  }
}
