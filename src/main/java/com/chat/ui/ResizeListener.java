/*
 * Passes resize events to the owning ChatWindow's enforceMinimumSize, but only when the resized
 * component is that window itself.
 */
package com.chat.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {
    private final ChatWindow owner;

    public void componentResized(ComponentEvent event) {
        Object source = event.getSource();

        if (source == owner)
            owner.enforceMinimumSize(event);
    }

    ResizeListener(ChatWindow owner) {
        super();
        this.owner = owner;
    }
}
