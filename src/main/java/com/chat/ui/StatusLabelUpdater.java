/*
 * Receives a string result and hands it to the owning MainPanel's status label; a null string
 * restores the panel's saved status message.
 */
package com.chat.ui;

import com.selvarel.ResultCallback;

class StatusLabelUpdater implements ResultCallback {
    private final MainPanel owner;

    public void onResult(Object data) {
        String str = (String) data;
        MainPanel.forwardStatusText(owner, str);
    }

    private StatusLabelUpdater(MainPanel panel) {
        super();
        this.owner = panel;
    }

    StatusLabelUpdater(MainPanel panel, ChatAccessToken token) {
        this(panel);
    }
}
