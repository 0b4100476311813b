package com.welvelix;

/**
 * Receiver of roster changes. The arguments are positional strings whose meaning is fixed by the
 * implementing class.
 */
public interface RosterSink {
    void addItem(String first, String second);

    void removeItem(String first);

    void clear();

    void requestSubscription(String first);

    void updateItem(String first, String second);

    void deleteItem(String first);

    void addRosterItem(String first, String second, String third, String fourth, String fifth, String sixth, String seventh);

    void updateRosterItem(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth);

    void handleQuery(String first, String second, String third, String fourth, String fifth, XmlElement element);
}
