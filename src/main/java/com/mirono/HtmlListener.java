/*
 * Callbacks HtmlPanel sends its registered listeners on text set, append, clear or caret change.
 */
package com.mirono;

public interface HtmlListener {
    void onTextSet(String text);
    void onTextAppended(String text);
    void onUpdate();
    void onCleared();
}
