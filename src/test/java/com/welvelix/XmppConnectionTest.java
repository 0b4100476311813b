/*
 * Tests the XMPP layer through Peer, a listener that records each callback as a string that await
 * hands back. The parser tests feed a whole stream by hand, once in 3-character pieces and once
 * with whitespace between child elements. The other tests log on to a server at localhost:5222 and
 * check logon results and roster pushes. The anonymous Peer subclass overrides the message and
 * presence callbacks to record fields the default format leaves out.
 */
package com.welvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chat.Peer;
import com.chat.TestHost;

import org.junit.Test;

public class XmppConnectionTest {

    @Test
    public void streamFedInSmallPiecesReachesTheListener() throws Exception {
        Peer listener = new Peer();
        XmppStreamParser parser = new XmppStreamParser(listener);
        String stream = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
            + "xmlns:stream='http://etherx.jabber.org/streams' id='s42' from='localhost'>"
            + "<message from='bob@localhost/x' type='chat'><body>hi &amp; bye</body></message>"
            + "<presence from='bob@localhost/x'><show>away</show></presence>"
            + "<iq type='result' id='r1'><query xmlns='jabber:iq:roster'><item jid='bob@localhost'/></query></iq>";
        // Pieces of three characters split tags, attribute values and the &amp; entity across
        // writes, so the parser must hold partial input until it is complete.
        for (int i = 0; i < stream.length(); i += 3)
            parser.write(stream.substring(i, Math.min(i + 3, stream.length())), false);

        // The entity is decoded to a plain ampersand before the body reaches the listener.
        assertEquals("message bob@localhost/x chat hi & bye", listener.await("message"));
        // The double space is an empty field between the sender and the show value.
        assertEquals("presence bob@localhost/x  away", listener.await("presence"));
        String iq = listener.await("iq");
        // The iq's child element reaches the listener as re-serialized XML with single-quoted
        // attributes.
        assertTrue(iq, iq.startsWith("iq r1 result <query"));
        assertTrue(iq, iq.contains("xmlns='jabber:iq:roster'") && iq.contains("jid='bob@localhost'"));
        parser.close();
    }

    @Test
    public void childElementsAreReadPastWhitespace() throws Exception {
        Peer listener = new Peer() {
            public void onMessage(String from, String type, String subject, String body, String thread, XmlElement element) {
                events.add("message " + subject + "|" + thread + "|" + body);
            }
            public void onPresence(String to, String from, String type, String status, String priority, String show, String error, String code) {
                events.add("presence " + status + "|" + priority + "|" + show);
            }
        };
        XmppStreamParser parser = new XmppStreamParser(listener);
        // The newlines and indents between children must be skipped and not taken as the
        // children's values.
        parser.write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s1'>"
            + "<message from='bob@localhost/x' type='chat'>\n <subject>Plans</subject>\n <thread>t7</thread>\n <body>hi</body>\n</message>"
            + "<presence from='bob@localhost/x'>\n <show>away</show>\n <status>Out</status>\n <priority>5</priority>\n</presence>", false);
        assertEquals("message Plans|t7|hi", listener.await("message"));
        assertEquals("presence Out|5|away", listener.await("presence"));
        parser.close();
    }

    @Test
    public void plainAndDigestLogonAndARefusedPassword() throws Exception {
        // With the last flag false (plain) the result carries id logon_id_1, and with it true
        // (digest) the id is logon_id.
        assertTrue(new Peer().logon("localhost", 5222, null, "bob", "secret2", false).startsWith("iq logon_id_1 result"));
        assertTrue(new Peer().logon("localhost", 5222, null, "bob", "secret2", true).startsWith("iq logon_id result"));
        // A wrong password under digest logon comes back as an error iq, not as an exception.
        assertTrue(new Peer().logon("localhost", 5222, null, "bob", "wrong", true).startsWith("iq logon_id error"));
    }

    @Test
    public void addedAndRemovedRosterItemsArePushedBack() throws Exception {
        Peer bob = new Peer();
        bob.logon("localhost", 5222, null, "bob", "secret2", true);
        bob.connection.requestRoster("roster_1");
        // The test waits for the roster result before changing items, so the pushes it looks for
        // follow a loaded roster.
        bob.await("iq roster_1 result");
        bob.connection.addRosterItem("carol@localhost", "Carol", "Pals");
        // The server pushes the added item back as an iq set that names carol and carries the
        // group.
        TestHost.waitFor("the added item", () -> pushed(bob, "<group>Pals</group>"));
        bob.connection.removeRosterItem("carol@localhost", "Carol");
        // Removal is pushed back with subscription='remove'.
        TestHost.waitFor("the removed item", () -> pushed(bob, "subscription='remove'"));
        bob.connection.disconnect();
    }

    private static boolean pushed(Peer peer, String part) {
        // The connection's reader adds events while this scans them, so the scan holds the list's
        // lock.
        synchronized (peer.events) {
            // (?s) lets .* run across newlines inside the recorded stanza text.
            return peer.events.stream().anyMatch(event -> event.matches("(?s)iq \\S+ set .*") && event.contains("carol@localhost") && event.contains(part));
        }
    }
}
