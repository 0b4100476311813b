/*
 * Runs ClientApp end to end through the applet: TestHost starts it with the given parameters, and
 * the tests read the visible card, the roster rows, and the windows and labels it opens. Peer
 * supplies bob, a second account whose await calls wait for an event written as one line of text,
 * and ejabberdctl runs the server's control tool to kick sessions. Most tests log alice on through
 * alice(), which waits for the roster and for the preferences reply before acting. The two last
 * tests call onIq and onPresence directly without logging on. After each test the host and bob's
 * connection are closed.
 */
package com.chat;

import static com.chat.TestHost.click;
import static com.chat.TestHost.labels;
import static com.chat.TestHost.waitFor;
import static com.chat.TestHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chat.ui.ChatWindow;
import com.chat.ui.LoginDialog;
import com.menu.CornerAlert;
import com.menu.MenuItem2;
import com.menu.WrappedTextCanvas;
import com.mirono.ChatInputTest;
import com.mirono.HtmlPanel;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the controller against ejabberd, through the applet as the program joins it; bob is
 * driven by an XmppConnection of his own.
 */
public class ClientAppTest {
    /**
     * Indices of the cards in the order init adds them, as card() returns them; these are not the
     * state codes that setState takes.
     */
    static final int LOGGED_OFF = 0, LOGGING_IN = 1, RETRY = 2, LOGGED_ON = 3;

    TestHost host;
    Peer bob;

    @After
    public void closeAll() {
        if (host != null)
            host.close();
        if (bob != null)
            bob.connection.disconnect();
    }

    ClientApp client() {
        return host.client();
    }

    /** The index of the card the controller shows. */
    int card() {
        // The cards are the panel's components, and only the card on show is visible; -1 when none
        // is.
        Component[] cards = client().getComponents();
        for (int i = 0; i < cards.length; i++)
            if (cards[i].isVisible())
                return i;
        return -1;
    }

    /** What the chat window's panes hold, as HTML. */
    static String text(ChatWindow window) {
        // Joins the HTML of every pane, so one check covers the history and the input.
        StringBuilder text = new StringBuilder();
        for (HtmlPanel pane : TestHost.all(window, HtmlPanel.class))
            text.append(pane.getText());
        return text.toString();
    }

    /** Types into the chat window's input and presses Send. */
    static void send(ChatWindow window, String text) throws Exception {
        ChatInputTest.settle(window);
        // The first HtmlPanel found is taken as the input pane.
        TestHost.all(window, HtmlPanel.class).get(0).addText(text);
        click(window, "Send");
    }

    /** Fills the showing form dialog's text fields in order and presses the button. */
    static void answerForm(String title, String button, String... values) {
        waitFor(title, () -> window(Dialog.class, title) != null);
        Dialog form = window(Dialog.class, title);
        java.util.List<TextField> fields = TestHost.all(form, TextField.class);
        // Fills the fields in the order they are found; any fields past the values given keep
        // their text.
        for (int i = 0; i < values.length; i++)
            fields.get(i).setText(values[i]);
        click(form, button);
    }

    static void ejabberdctl(String... command) throws Exception {
        String dir = "/tmp/messenger-ejabberd";
        Vector<String> line = new Vector<>(java.util.List.of("ejabberdctl", "-f", dir + "/ejabberd.yml", "-c", dir + "/ejabberdctl.cfg", "-s", dir + "/db", "-l", dir + "/log"));
        line.addAll(java.util.List.of(command));
        // Waits until the command exits, so its effect on the server has happened before the test
        // goes on.
        new ProcessBuilder(line).inheritIO().start().waitFor();
    }

    TestHost alice(String... more) {
        // Alice's account, with any extra applet parameters added after her credentials.
        Vector<String> params = new Vector<>(java.util.List.of("username=alice", "password=secret"));
        params.addAll(java.util.List.of(more));
        host = TestHost.start(params.toArray(new String[0])).loggedOn();
        // The stored preferences are answered right after the roster.
        waitFor("the roster", () -> roster().startsWith("Friends"));
        try {
            // The pause lets that reply be applied first; otherwise the stored values could
            // overwrite options a test sets right after.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return host;
    }

    /** Opens the Options dialog. */
    SettingsDialog options() {
        client().showOptions();
        waitFor("the options", () -> window(SettingsDialog.class, "Options") != null);
        return window(SettingsDialog.class, "Options");
    }

    /** Sets both options and presses OK. */
    void setOptions(boolean alert, boolean closeRoster) {
        SettingsDialog options = options();
        options.showAlertBox.setState(alert);
        options.closeRosterBox.setState(closeRoster);
        // Pressing "Ok" calls applyOptions, which also stores the options on the server.
        click(options, "Ok");
    }

    /** The roster's rows as group names and nicknames, with the number shown. */
    String roster() {
        StringBuilder rows = new StringBuilder();
        MenuItem2 item;
        // getItemAt returns null past the last row.
        for (int i = 0; (item = client().rosterPanel.buddyList.getItemAt(i)) != null; i++) {
            Object data = item.getData();
            // A group row gives its name and a contact row "nickname:show", for example "Friends
            // bob:chat".
            rows.append(data instanceof RosterGroup ? ((RosterGroup) data).getName() : ((Contact) data).getNickname() + ":" + ((Contact) data).getShow()).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void logonFromTheDialogShowsTheRoster() {
        // No credentials, so start leaves the Connect card on show.
        host = TestHost.start("displaymode=button");
        assertEquals(LOGGED_OFF, card());
        click(client(), "Connect");
        waitFor("the login dialog", () -> window(LoginDialog.class, "Login") != null);
        LoginDialog dialog = window(LoginDialog.class, "Login");
        // Enter with empty fields asks for the username instead of logging on.
        dialog.passwordField.dispatchEvent(new KeyEvent(dialog.passwordField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertTrue(labels(dialog).contains("Please enter your username"));
        dialog.usernameField.setText("alice");
        dialog.passwordField.setText("secret");
        dialog.passwordField.dispatchEvent(new KeyEvent(dialog.passwordField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        host.loggedOn();
        assertEquals(LOGGED_ON, card());
        waitFor("the roster", () -> roster().startsWith("Friends"));
    }

    @Test
    public void refusedLogonPromptsAgainWithTheServersError() {
        // The wrong password makes refuse() show the dialog again with the refused reply's text.
        host = TestHost.start("username=alice", "password=wrong");
        waitFor("the login dialog", () -> window(LoginDialog.class, "Login") != null);
        LoginDialog dialog = window(LoginDialog.class, "Login");
        assertEquals("alice", dialog.usernameField.getText());
        assertTrue(labels(dialog).toString(), labels(dialog).contains("Logon refused"));
        waitFor("logged off", () -> card() == LOGGED_OFF);
        dialog.dispose();
        // The refused credentials are not tried again: Connect asks for them.
        click(client(), "Connect");
        waitFor("the login dialog", () -> window(LoginDialog.class, "Login") != null);
        assertFalse(ClientApp.isLoggedOn(client()));
    }

    @Test
    public void unreachableServerCountsDownUntilCancelled() {
        // Nothing listens on this port, so the logon fails and the retry card counts down.
        host = TestHost.start("username=alice", "password=secret", "port=5299");
        waitFor("the countdown", () -> card() == RETRY && labels(client()).stream().anyMatch(text -> text.matches("Retrying in \\d+ s")));
        click(client(), "Cancel");
        waitFor("logged off", () -> card() == LOGGED_OFF);
        assertFalse(ClientApp.isLoggedOn(client()));
    }

    @Test
    public void rosterShowsGroupsOfflineToggleRefreshAndCollapse() throws Exception {
        alice();
        // With offline contacts hidden, offline bob leaves only the group row.
        waitFor("bob offline", () -> roster().equals("Friends"));
        client().rosterPanel.actionPerformed(new ActionEvent(this, 0, "toggleshow"));
        waitFor("bob offline", () -> roster().equals("Friends bob:unavailable"));
        bob = Peer.online("bob", "secret2");
        waitFor("bob online", () -> roster().equals("Friends bob:chat"));
        // A refreshed roster replaces the old one but keeps bob's presence, because updateRoster
        // copies it.
        client().rosterPanel.actionPerformed(new ActionEvent(this, 0, "refresh"));
        Thread.sleep(500);
        assertEquals("Friends bob:chat", roster());
        MenuItem2 group = client().rosterPanel.buddyList.getItemAt(0);
        assertEquals(2, group.countVisible());
        // A click inside the first row, the group, collapses it, so one visible row remains.
        client().rosterPanel.buddyList.dispatchEvent(new MouseEvent(client().rosterPanel.buddyList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        assertEquals(1, group.countVisible());
    }

    @Test
    public void statusIsSeenByTheOtherAccountAndDisconnectAndDropWork() throws Exception {
        bob = Peer.online("bob", "secret2");
        alice();
        CheckboxMenuItem away = new CheckboxMenuItem("Away");
        away.setActionCommand("away");
        // The Away menu item becomes the show value of alice's presence.
        client().rosterPanel.itemStateChanged(new ItemEvent(away, ItemEvent.ITEM_STATE_CHANGED, away, ItemEvent.SELECTED));
        bob.await("presence alice@localhost/Messenger  away");

        // A connection the server drops logs on again by itself.
        ejabberdctl("kick_session", "alice", "localhost", "Messenger", "test");
        bob.await("presence alice@localhost/Messenger unavailable");
        // Cleared so that the away presence awaited next must come from the new session; it
        // carries the status that ClientApp kept.
        bob.events.clear();
        bob.await("presence alice@localhost/Messenger  away");
        host.loggedOn();

        // "loff" logs off by hand, which shows the Disconnected card at once.
        client().rosterPanel.actionPerformed(new ActionEvent(this, 0, "loff"));
        assertEquals(LOGGED_OFF, card());
        assertTrue(labels(client()).contains("Disconnected"));
        bob.await("presence alice@localhost/Messenger unavailable");
    }

    @Test
    public void presenceAlertShowsInTheCornerWhenSwitchedOn() throws Exception {
        alice();
        // The options are stored on the server, so the finally block turns them off again for the
        // other tests.
        setOptions(true, false);
        try {
            bob = Peer.online("bob", "secret2");
            waitFor("the alert", () -> window(CornerAlert.class, "") != null);
            CornerAlert alert = window(CornerAlert.class, "");
            assertEquals("bob is now online", TestHost.find(alert, WrappedTextCanvas.class).getText());
        } finally {
            setOptions(false, false);
        }
    }

    @Test
    public void chatWithTypingStatusSmileysAndFlashing() throws Exception {
        bob = Peer.online("bob", "secret2");
        alice();
        bob.connection.sendMessage("alice@localhost", "chat", "", "hi :)", "");
        waitFor("bob's window", () -> window(ChatWindow.class, "bob") != null);
        ChatWindow window = window(ChatWindow.class, "bob");
        // The ":)" in bob's message is shown as the smile icon.
        waitFor("the message", () -> text(window).contains("hi <IMG SRC=\"icons/smile.gif\">"));

        send(window, "hello bob :)");
        assertTrue(bob.await("message alice@localhost/Messenger chat").endsWith("hello bob :)"));

        bob.connection.sendComposing("alice@localhost", "");
        waitFor("the typing notice", () -> labels(window).contains("bob is typing a message"));
        bob.connection.sendPresence("", "", "", "", "1", "away");
        waitFor("the status line", () -> text(window).contains("bob has changed status to away"));

        // Once the window is inactive, a new message flashes the title as "(!) bob".
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_DEACTIVATED));
        bob.connection.sendMessage("alice@localhost", "chat", "", "still there?", "");
        waitFor("the flashing title", () -> window.getTitle().equals("(!) bob"));
    }

    @Test
    public void conferenceListsOccupantsCarriesMessagesAndIsLeftOnClose() throws Exception {
        bob = Peer.online("bob", "secret2");
        alice();
        client().showEnterConference();
        // The values fill room, service and nickname, in the form's order.
        answerForm("Enter a conference", "OK", "lobby", "conference.localhost", "alice");
        waitFor("the conference window", () -> window(ChatWindow.class, "lobby@conference.localhost") != null);
        ChatWindow window = window(ChatWindow.class, "lobby@conference.localhost");
        List users = TestHost.find(window, List.class);
        // Alice's own nickname is listed once the room answers her join.
        waitFor("alice listed", () -> java.util.List.of(users.getItems()).contains("alice"));

        bob.connection.sendAvailableFrom("", "lobby", "conference.localhost", "bobby");
        waitFor("bobby listed", () -> java.util.List.of(users.getItems()).contains("bobby"));
        bob.connection.sendGroupChat("lobby", "conference.localhost", "bobby", "hello room");
        waitFor("the room message", () -> text(window).contains("hello room"));
        send(window, "hi all");
        // The message comes back from the room under alice's nickname.
        bob.await("message lobby@conference.localhost/alice groupchat hi all");

        bob.connection.sendUnavailable("lobby", "conference.localhost", "bobby");
        waitFor("bobby gone", () -> !java.util.List.of(users.getItems()).contains("bobby"));
        // Leaving and rejoining checks that a returning occupant is listed again.
        bob.connection.sendAvailableFrom("", "lobby", "conference.localhost", "bobby");
        waitFor("bobby back", () -> java.util.List.of(users.getItems()).contains("bobby"));
        // Closing the window goes through removeContact, which leaves the room.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        bob.await("presence lobby@conference.localhost/alice unavailable");
    }

    @Test
    public void optionsTakeEffectAndComeBackAfterTheNextLogon() throws Exception {
        alice("displaymode=button");
        // Both options on; the bounds saved next go into the same stored preferences.
        setOptions(true, true);
        client().frame.setBounds(30, 40, 250, 350);
        client().saveWindowBounds();
        try {
            // With closeRosterOnChat on, opening a chat hides the roster's frame.
            client().openChatWindow(new Contact("bob", "localhost"));
            waitFor("the frame hidden", () -> !client().frame.isVisible());
            host.close();

            // A fresh logon must bring the options and the bounds back from the server's storage.
            alice("displaymode=button");
            waitFor("the options back", () -> ClientApp.isPresenceAlerts(client()) && ClientApp.closeRosterOnChat);
            waitFor("the bounds back", () -> client().frame.getBounds().equals(new java.awt.Rectangle(30, 40, 250, 350)));
        } finally {
            setOptions(false, false);
        }
    }

    @Test
    public void passwordChangeLogsOnNextTime() throws Exception {
        // The "changepassword" parameter lets the Options dialog offer the change.
        alice("changepassword=true");
        click(options(), "Change password...");
        // Passwords that do not match only show the form again.
        answerForm("Change password", "OK", "one", "two");
        // The new password is sent exactly as typed, ampersand included.
        answerForm("Change password", "OK", "secret&lt;3", "secret&lt;3");
        waitFor("the confirmation", () -> window(Dialog.class, "Change password") != null
            && labels(window(Dialog.class, "Change password")).contains(" Your password has been changed"));
        host.close();
        // A separate Peer checks that the new password logs on; the finally block sets "secret"
        // back for the other tests.
        Peer alice = new Peer();
        try {
            assertTrue(alice.logon("localhost", 5222, null, "alice", "secret&lt;3", true).startsWith("iq logon_id result"));
        } finally {
            alice.connection.register("alice", "secret", "restore");
            alice.await("iq restore result");
            alice.connection.disconnect();
        }
    }

    @Test
    public void helpOpensThroughTheAppletAndClosingTheFrameHidesOrShutsDown() {
        alice("displaymode=button", "helpurl=help.html");
        client().rosterPanel.actionPerformed(new ActionEvent(this, 0, "help"));
        // help.html is resolved against the page the host serves from the web folder; host.shown
        // records each showDocument call.
        assertEquals(java.util.List.of(new File("web/help.html").toURI() + " _blank"), host.shown);
        // Without closeonexit, closing the frame only hides it and the session stays up.
        client().frame.dispatchEvent(new WindowEvent(client().frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(client().frame.isVisible());
        assertTrue(ClientApp.isLoggedOn(client()));
        host.close();

        alice("displaymode=button", "closeonexit=true");
        // With closeonexit set, closing the frame logs off.
        client().frame.dispatchEvent(new WindowEvent(client().frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(client().frame.isVisible());
        assertFalse(ClientApp.isLoggedOn(client()));
    }

    @Test
    public void tlsLogonIsSecure() throws Exception {
        // TLS on the port the test server uses for it.
        alice("ssl=true", "port=5223");
        assertTrue(ClientApp.SecurityInfo.isSecure());
        client().openChatWindow(new Contact("bob", "localhost"));
        waitFor("bob's window", () -> window(ChatWindow.class, "bob") != null);
    }

    @Test
    public void tunnelCarriesTheLogonWhenTheDirectRouteFails() throws Exception {
        File hosts = File.createTempFile("hosts", ".txt");
        // Only the gateway's JVM reads this hosts file, so only the gateway resolves xmpp.test to
        // the local server.
        java.nio.file.Files.writeString(hosts.toPath(), "127.0.0.1 xmpp.test\n");
        Process gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts,
            "stubs/TunnelGateway.java", "8089").inheritIO().start();
        try {
            // Waits until the gateway accepts connections.
            waitFor("the gateway", () -> {
                try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 8089)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            alice("host=xmpp.test", "tunnel=http://127.0.0.1:8089/");
        } finally {
            // The gateway is stopped whether or not the logon worked.
            gateway.destroy();
        }
    }

    @Test
    public void rosterResultReplacesPushesChangeAndRemoveDrops() {
        // No credentials, so nothing logs on; the tests feed the controller directly.
        host = TestHost.start("displaymode=roster");
        // Offline contacts are shown, so contacts without presence are listed as unavailable.
        client().rosterPanel.setShowOffline(true);
        // By the expected rows below, carol, who has no group, appears in Friends too.
        client().onIq("", "", "roster_1", "result", "<query xmlns='jabber:iq:roster'><item jid='bob@localhost' name='bob'><group>Friends</group></item>"
            + "<item jid='carol@localhost' subscription='both'/></query>", "", "");
        assertEquals("Friends bob:unavailable carol:unavailable", roster());
        client().onPresence("", "carol@localhost/x", "", "", "", "", "", "");
        // A push moves carol to Work under the name Carol and keeps her chat presence.
        client().onIq("", "", "push1", "set", "<query xmlns='jabber:iq:roster'><item jid='carol@localhost' name='Carol'><group>Work</group></item></query>", "", "");
        assertEquals("Friends bob:unavailable Work Carol:chat", roster());
        // Removing bob empties Friends, so its row goes too.
        client().onIq("", "", "push2", "set", "<query xmlns='jabber:iq:roster'><item jid='bob@localhost' subscription='remove'/></query>", "", "");
        assertEquals("Work Carol:chat", roster());
        // Once the last row goes, a double click where it stood opens nothing.
        client().onIq("", "", "push3", "set", "<query xmlns='jabber:iq:roster'><item jid='carol@localhost' subscription='remove'/></query>", "", "");
        assertEquals("", roster());
        // A double click at y = 25 lands where a row stood.
        client().rosterPanel.buddyList.dispatchEvent(new MouseEvent(client().rosterPanel.buddyList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 25, 2, false));
        assertNull(window(ChatWindow.class, "Carol"));
        // A new result replaces everything that came before.
        client().onIq("", "", "roster_1", "result", "<query xmlns='jabber:iq:roster'><item jid='dave@localhost'/></query>", "", "");
        assertEquals("Friends dave:unavailable", roster());
    }

    @Test
    public void onlyAvailableAndUnavailablePresencesCountAndTheBareRoomIsNoOccupant() throws Exception {
        host = TestHost.start("displaymode=roster", "username=alice");
        client().rosterPanel.setShowOffline(true);
        client().onIq("", "", "roster_1", "result", "<query xmlns='jabber:iq:roster'><item jid='bob@localhost'/></query>", "", "");
        // These presence types are ignored, so bob stays unavailable.
        for (String type : new String[] { "subscribe", "error", "probe" })
            client().onPresence("", "bob@localhost/x", type, "", "", "", "", "");
        assertEquals("Friends bob:unavailable", roster());
        client().onPresence("", "bob@localhost/x", "", "", "", "dnd", "", "");
        assertEquals("Friends bob:dnd", roster());

        // Calls the form's OK handler with the answer the form would send.
        client().enterConference("<Answer><room>hall</room><service>conference.localhost</service><nick>alice</nick></Answer>");
        waitFor("the conference window", () -> window(ChatWindow.class, "hall@conference.localhost") != null);
        List users = TestHost.find(window(ChatWindow.class, "hall@conference.localhost"), List.class);
        // The bare room is not in the roster, so its presences, available or not, change nothing;
        // only bobby, an occupant, is listed.
        client().onPresence("", "hall@conference.localhost", "", "", "", "", "", "");
        client().onPresence("", "hall@conference.localhost/bobby", "", "", "", "", "", "");
        client().onPresence("", "hall@conference.localhost", "unavailable", "", "", "", "", "");
        assertEquals(java.util.List.of("bobby"), java.util.List.of(users.getItems()));
        // Leaving is matched ignoring case, and one who was never listed changes nothing.
        client().onPresence("", "hall@conference.localhost/ghost", "unavailable", "", "", "", "", "");
        client().onPresence("", "hall@conference.localhost/Bobby", "unavailable", "", "", "", "", "");
        assertEquals(java.util.List.of(), java.util.List.of(users.getItems()));
    }
}
