/*
 * Holds one XMPP roster entry as strings that all start as "". It is built either from an item's
 * XML, reading the jid, subscription, ask, name and group with XmlTagParser, or from a given user,
 * server and name or presence.
 */
package com.welvelix;

import com.xml.XmlTagParser;

public class RosterItem {
    private String server;
    private String user;
    private String name;
    /**
     * Only the three-argument constructor sets this; there is no setter.
     */
    private String presence;
    private String subscription;
    private String group;
    private String ask;

    public void setGroup(String group) {
        this.group = group;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAsk() {
        return this.ask;
    }

    public String getPresence() {
        return this.presence;
    }

    public String getGroup() {
        return this.group;
    }

    public String getSubscription() {
        return this.subscription;
    }

    public String getName() {
        return this.name;
    }

    public String getServer() {
        return this.server;
    }

    public String getUser() {
        return this.user;
    }

    public RosterItem(String itemXml) {
        this.user = "";
        this.server = "";
        this.subscription = "";
        this.presence = "";
        this.group = "";
        this.name = "";
        this.ask = "";
        XmlTagParser parser = new XmlTagParser();
        // getTagValue resets the parser's cursor, so each read below searches the whole item. A
        // jid written as an attribute is found by the parser's attribute fallback.
        String jid = parser.getTagValue(itemXml, "jid");
        int separator = jid.indexOf("@");
        // For "u@h/r", user becomes "u" and server becomes "h/r", so any resource stays in server.
        if (separator > -1) {
            this.user = jid.substring(0, separator);
            this.server = jid.substring(separator + 1);
        } else {
            // With no "@" but a "/", only server is kept and the constructor returns at once.
            // Subscription, ask, name and group then stay "" and the "Friends" default is not
            // applied. A jid with neither character leaves user and server as "" and carries on.
            separator = jid.indexOf("/");
            if (separator > -1) {
                this.server = jid.substring(0, separator);
                return;
            }
        }

        this.subscription = parser.getTagValue(itemXml, "subscription");
        this.ask = parser.getTagValue(itemXml, "ask");
        this.name = parser.getTagValue(itemXml, "name");
        this.group = parser.getTagValue(itemXml, "group");
        // A missing group tag reads as "", so items without a group fall into "Friends".
        if (this.group.length() == 0) {
            this.group = "Friends";
        }

    }

    public RosterItem(String user, String server, String name, String group) {
        this.server = "";
        this.subscription = "";
        this.presence = "";
        this.group = "";
        this.name = "";
        this.ask = "";
        this.user = user;
        this.server = server;
        this.name = name;
        this.group = group;
    }

    public RosterItem(String user, String server, String presence) {
        this.server = "";
        this.subscription = "";
        this.presence = "";
        this.group = "";
        this.name = "";
        this.ask = "";
        this.user = user;
        this.server = server;
        this.presence = presence;
        // The display name falls back to the user part, and group stays "" here, unlike in the XML
        // constructor.
        this.name = user;
    }
}
