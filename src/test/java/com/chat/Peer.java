package com.chat;

import com.welvelix.RosterSink;
import com.welvelix.XmlElement;
import com.welvelix.XmppConnection;

import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * The other account of a test, driven by an XmppConnection of its own. It keeps what it receives
 * as lines: "iq ID TYPE QUERY", "message FROM TYPE BODY", "presence FROM TYPE SHOW" and
 * "composing FROM".
 */
public class Peer implements RosterSink {
    public final XmppConnection connection;
    public final List<String> events = new Vector<>();
    private volatile String streamId;

    public Peer() throws Exception {
        connection = new XmppConnection(this);
    }

    /** Opens a stream to localhost and logs on; returns the answer's line. */
    public String logon(String host, int port, URL tunnel, String user, String password, boolean digest) {
        connection.connect(host, "localhost", port, tunnel, null);
        TestHost.waitFor("the stream", () -> streamId != null);
        connection.setDigestAuth(digest);
        connection.login(user, password, "test", streamId, "1");
        return await("iq logon_id");
    }

    /** Logs on to the plain port and sends an available presence. */
    public static Peer online(String user, String password) throws Exception {
        Peer peer = new Peer();
        peer.logon("localhost", 5222, null, user, password, true);
        peer.connection.sendPresence("", "", "", "", "1", "");
        return peer;
    }

    /** Waits for a line that starts with the prefix and returns the first such line. */
    public String await(String prefix) {
        TestHost.waitFor(prefix, () -> find(prefix) != null);
        return find(prefix);
    }

    public String find(String prefix) {
        synchronized (events) {
            for (String event : events)
                if (event.startsWith(prefix))
                    return event;
        }
        return null;
    }

    public void onComposing(String sender, String reply) { events.add("composing " + sender); }
    public void log(String text) { }
    public void onDisconnected() { }
    public void onError(String text) { }
    public void onStreamStart(String id) { streamId = id; }
    public void onIq(String to, String from, String id, String type, String query, String error, String code) {
        events.add("iq " + id + " " + type + " " + query);
    }
    public void onPresence(String to, String from, String type, String status, String priority, String show, String error, String code) {
        events.add("presence " + from + " " + type + " " + show);
    }
    public void onMessage(String from, String type, String subject, String body, String thread, XmlElement element) {
        events.add("message " + from + " " + type + " " + body);
    }
}
