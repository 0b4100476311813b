package com.chat.ui;

import com.chat.ClientApp;
import com.mirono.HtmlListener;

/**
 * Feeds HTML view events to the chat window. Selected text is copied, and the string from
 * onTextAppended is opened through the client's openUrl.
 */
class MessageSenderListener implements HtmlListener {
    private final ChatWindow owner;

    public void onTextSet(String str) {
        ChatWindow.sendCommandFrom(owner, str);
    }

    public void onTextAppended(String url) {
        ClientApp client = ClientApp.getInstance();

        client.openUrl(url);
    }

    /**
     * Updates and clears are ignored by this listener.
     */
    public void onUpdate() { }

    public void onCleared() { }

    private MessageSenderListener(ChatWindow owner) {
        super();
        this.owner = owner;
    }

    MessageSenderListener(ChatWindow window, ListAccessToken token) {
        this(window);
    }
}
