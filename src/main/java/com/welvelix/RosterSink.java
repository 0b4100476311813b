package com.welvelix;

/**
 * Receiver of what arrives on the XMPP stream: the stream's start, its stanzas, errors and the
 * closing, each as the strings that XmppStreamParser reads out of it.
 */
public interface RosterSink {
    void onComposing(String sender, String reply);

    void log(String text);

    void onDisconnected();

    void onError(String text);

    void onStreamStart(String id);

    void onIq(String to, String from, String id, String type, String query, String errMsg, String errCode);

    void onPresence(String to, String from, String type, String status, String priority, String show, String error, String code);

    void onMessage(String sender, String mtype, String subject, String message, String thread, XmlElement element);
}
