package com.chat.ui;

import com.chat.ClientApp;
import com.mirono.HtmlListener;

/**
 * Like MessageSenderListener, but it also reacts to updates and clears.
 */
class ConnectionListener implements HtmlListener {
    private final ChatWindow owner;

    public void onTextSet(String str) {
        ChatWindow.appendText(owner, str);
    }

    public void onTextAppended(String url) {
        ClientApp client = ClientApp.getInstance();

        client.openUrl(url);
    }

    /**
     * Offers the reconnect command only when the window is neither disconnected nor connecting,
     * and marks it as reconnecting.
     */
    public void onUpdate() {
        if (!ChatWindow.isDisconnected(owner) && !ChatWindow.isConnecting(owner)) {
            owner.toolbar.setCommand(owner.reconnectCommand);
            ChatWindow.setReconnecting(owner, true);
        }
    }

    public void onCleared() {
        ChatWindow.clearText(owner);
    }

    private ConnectionListener(ChatWindow owner) {
        super();
        this.owner = owner;
    }

    ConnectionListener(ChatWindow window, ListAccessToken token) {
        this(window);
    }
}
