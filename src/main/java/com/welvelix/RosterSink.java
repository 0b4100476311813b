package com.welvelix;

/**
 * Receiver of roster changes. The arguments are positional strings whose meaning is fixed by the
 * implementing class.
 */
public interface RosterSink {
    void onComposing(String first, String second);

    void log(String first);

    void onDisconnected();

    void onError(String first);

    void onStreamStart(String first);

    void onIq(String first, String second, String third, String fourth, String fifth, String sixth, String seventh);

    void onPresence(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth);

    void onMessage(String first, String second, String third, String fourth, String fifth, XmlElement element);
}
