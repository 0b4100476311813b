/*
 * Relays HTML view events to the owning ChatWindow: set text becomes a command sent from that
 * window, appended text is opened as a URL by the client, and clearing the view triggers the
 * window's send.
 */
package com.chat.ui;

import com.chat.ClientApp;
import com.mirono.HtmlListener;

class ConnectionListener implements HtmlListener {
    private final ChatWindow owner;

    public void onTextSet(String str) {
        ChatWindow.sendCommandFrom(owner, str);
    }

    public void onTextAppended(String url) {
        ClientApp client = ClientApp.getInstance();

        client.openUrl(url);
    }

    /**
     * Sends the typing notice once per message, and never in a conference window.
     */
    public void onUpdate() {
        if (!ChatWindow.isUserListMode(owner) && !ChatWindow.isTypingNotified(owner)) {
            owner.client.sendTyping(owner.peer);
            ChatWindow.setTypingNotified(owner, true);
        }
    }

    public void onCleared() {
        ChatWindow.triggerSend(owner);
    }

    private ConnectionListener(ChatWindow owner) {
        super();
        this.owner = owner;
    }

    /**
     * The token argument is ignored; it only selects this constructor, which delegates to the
     * private one.
     */
    ConnectionListener(ChatWindow window, ListAccessToken token) {
        this(window);
    }
}
