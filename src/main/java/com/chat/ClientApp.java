/*
 * Keeps the client's logon state and sends XMPP events on to the roster model and the chat
 * windows. init reads the applet parameters and builds four cards in one CardLayout: logged off,
 * logging in, the retry countdown and the roster. startLogonFor runs a LogonTask thread, and
 * logonAs, reached through connectAs, opens the stream and logs on, waiting at each step on a
 * Latch that onStreamStart or onIq signals. Once logged on, onIq, onPresence and onMessage update
 * ContactStore and ChatWindowManager, and the rooms table decides whether a JID is a conference.
 * The options and the frame's bounds are written to the server's private storage and read back
 * after each logon.
 */
package com.chat;

import com.chat.ui.LoginDialog;
import com.chat.ui.MainPanel;
import com.menu.CornerAlert;
import com.selvarel.Latch;
import com.selvarel.WrappedException;
import com.welvelix.RosterItem;
import com.welvelix.RosterSink;
import com.welvelix.XmlElement;
import com.welvelix.XmppConnection;
import com.xml.FormDialog;
import com.xml.XmlEscape;
import com.xml.XmlTagParser;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The controller: the panel that shows the logon state or the roster, the listener of the XMPP
 * connection, and the owner of the roster model, the chat windows, the notifier and the dialogs.
 */
public class ClientApp extends Panel implements RosterSink {

	/**
	 * Flags passed to every ContactStore lookup, update and removal in this class, combining the
	 * username and server matches.
	 */
	private static final int BARE_JID = Contact.MATCH_USERNAME | Contact.MATCH_SERVER;

	/**
	 * Set by the constructor, so getInstance and SecurityInfo use the last ClientApp built.
	 */
	private static ClientApp instance;
	private static MessengerApplet applet;

	/**
	 * The connection runs over TLS (the "ssl" parameter).
	 */
	public static boolean useSsl;
	/**
	 * Opening a chat window hides the frame with the roster.
	 */
	public static boolean closeRosterOnChat;

	/**
	 * Reads the connection of the static instance, so it needs a ClientApp whose init has run,
	 * because init creates that connection.
	 */
	public static class SecurityInfo {
		/**
		 * True while the connection runs over TLS.
		 */
		public static boolean isSecure() {
			return instance.connection.isSecure();
		}
	}

	/** The user of this client: username, server and password. */
	public Contact localContact;
	/**
	 * The card named "loggedon", built in init with the status held at that moment.
	 */
	public MainPanel rosterPanel;
	/** Closing the frame shuts the client down instead of hiding it (the "closeonexit" parameter). */
	public boolean closeOnExit;
	/** The frame the panel sits in; null in roster mode. */
	public Frame frame;
	/** A help URL is given, so the roster shows the Help button. */
	public boolean helpEnabled;
	/** The Options dialog offers the password change. */
	public boolean changePasswordAllowed;

	/**
	 * Defaults to the "server" parameter when no "host" is given; the server name still goes into
	 * the JID and the stream.
	 */
	private String host;
	/**
	 * 5222 unless the "port" parameter says otherwise; a value that is not a number makes init
	 * fail.
	 */
	private int port;
	/**
	 * Null when no "tunnel" parameter is given; it is handed to connect on every logon.
	 */
	private URL tunnelUrl;
	private String helpUrl;

	private ContactStore contactStore;
	private ChatWindowManager windowManager;
	private XmppConnection connection;
	private CornerAlert notifier;
	private CardLayout cards = new CardLayout();
	private Label statusLabel = new Label();
	private Label countdownLabel = new Label();
	/** Conferences by room@service. */
	private Hashtable rooms = new Hashtable();
	/**
	 * Counts every window opened, to stagger them; see nextWindowOffset.
	 */
	private int windowCount;

	/**
	 * The show value sent with each presence; it survives a dropped connection and goes out again
	 * with the next logon.
	 */
	private String status = "chat";
	private int state = 3;
	/**
	 * Set by setCancelled to end a logon that is waiting, and cleared by startLogonFor only after
	 * the old logon thread has ended.
	 */
	private boolean cancelled;
	private boolean loggedOn;
	/**
	 * While true, start does not log on by itself; logon clears it when the user enters
	 * credentials.
	 */
	private boolean refused;
	/**
	 * When false, logonAs clears the stored password after a logon succeeds, so onDisconnected
	 * finds it empty and shows the logged-off card instead of logging on again.
	 */
	private boolean rememberPassword = true;
	/**
	 * The switch that notifyIfEnabled checks; logonAs turns it off, and applyOptions sets it to
	 * presenceAlerts.
	 */
	private boolean notifyEnabled;
	/**
	 * The stored option itself, written by savePreferences and read back by applyPreferences.
	 */
	private boolean presenceAlerts;
	/**
	 * "x,y,width,height", for example "30,40,250,350"; null until bounds are saved or loaded.
	 */
	private String savedBounds;
	/**
	 * Held until the server answers the "password_1" request; only then does it replace the stored
	 * password.
	 */
	private String newPassword;

	/**
	 * Guards startLogonFor, so that two callers cannot each start a logon thread.
	 */
	private final Object logonLock = new Object();
	private Thread logonThread;
	/**
	 * Set by onStreamStart and passed to login.
	 */
	private String streamId;
	/**
	 * Signalled when the server opens the stream, or by a cancel.
	 */
	private final Latch streamStarted = new Latch();
	/**
	 * Signalled by onIq for the reply whose id matches expectedId, or by a cancel.
	 */
	private final Latch reply = new Latch();
	/**
	 * The id prefix of the reply logonAs waits for; null when no reply is expected.
	 */
	private String expectedId;
	private String replyType;
	private String replyQuery;
	private String replyError;

	/**
	 * Only stores references: init must run before start, because the connection, the stores and
	 * the cards are made there.
	 */
	public ClientApp(MessengerApplet messengerApplet) {
		applet = messengerApplet;
		instance = this;
	}

	public static ClientApp getInstance() {
		return instance;
	}

	public static MessengerApplet getApplet() {
		return applet;
	}

	static boolean isCancelled(ClientApp c) {
		return c.cancelled;
	}

	/**
	 * Setting the flag also wakes a logon that waits for the server.
	 */
	static void setCancelled(ClientApp c, boolean on) {
		c.cancelled = on;
		// Signalling both latches makes awaitReply return at once; it then sees cancelled and
		// reports a failure.
		if (on) {
			c.streamStarted.signal();
			c.reply.signal();
		}
	}

	static boolean isLoggedOn(ClientApp c) {
		return c.loggedOn;
	}

	static void setLoggedOn(ClientApp c, boolean on) {
		c.loggedOn = on;
	}

	/**
	 * 0 logged on, 1 logging in, 2 waiting to retry, 3 logged off.
	 */
	static void setState(ClientApp c, int state) {
		c.state = state;
	}

	/**
	 * Returns the layout that switches between the panel's cards.
	 */
	static CardLayout getCards(ClientApp c) {
		return c.cards;
	}

	/**
	 * InterruptedException comes from logonAs, which sleeps while an old connection finishes
	 * closing.
	 */
	static boolean connectAs(ClientApp c, String user, String password) throws InterruptedException {
		return c.logonAs(user, password);
	}

	/**
	 * For example, 5 gives "Retrying in 5 s".
	 */
	static void updateReconnectCountdown(ClientApp c, int seconds) {
		c.countdownLabel.setText("Retrying in " + seconds + " s");
	}

	static Label getStatusLabel(ClientApp c) {
		return c.statusLabel;
	}

	static String getPassword(ClientApp c) {
		return c.localContact.getPassword();
	}

	/**
	 * True once the server refused the stored credentials, so they are asked for again.
	 */
	static boolean isRefused(ClientApp c) {
		return c.refused;
	}

	/**
	 * Runs one LogonTask at a time: a running one is cancelled and waited for first.
	 */
	static void startLogonFor(ClientApp c, String user, String password) {
		synchronized (c.logonLock) {
			Thread old = c.logonThread;
			// The old thread is woken by the cancel and joined, so two logons never share the
			// connection or the latches; if the join is interrupted, the new thread starts anyway.
			if (old != null && old.isAlive()) {
				setCancelled(c, true);
				try {
					old.join();
				} catch (InterruptedException e) {
				}
			}
			// Cleared after the join, so the new logon does not inherit the old cancel.
			c.cancelled = false;
			c.logonThread = new Thread(new LogonTask(c, user, password), "Logon");
			// A daemon thread, so a waiting logon does not keep the JVM running.
			c.logonThread.setDaemon(true);
			c.logonThread.start();
		}
	}

	static void setNotifyEnabled(ClientApp c, boolean on) {
		c.notifyEnabled = on;
	}

	static boolean isPresenceAlerts(ClientApp c) {
		return c.presenceAlerts;
	}

	private String param(String name, String dflt) {
		String value = applet.getParameter(name);
		return (value == null) ? dflt : value;
	}

	private static Button button(String label, ActionListener listener) {
		Button button = new Button(label);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * The card's name is the key that cards.show uses; the label fills the middle and the buttons
	 * sit below it.
	 */
	private void addCard(String name, Label label, Button[] buttons) {
		Panel buttonPanel = new Panel();
		for (int i = 0; i < buttons.length; i++)
			buttonPanel.add(buttons[i]);
		Panel card = new Panel(new BorderLayout());
		label.setAlignment(Label.CENTER);
		card.add(label, BorderLayout.CENTER);
		card.add(buttonPanel, BorderLayout.SOUTH);
		add(card, name);
	}

	public void init() {
		try {
			String server = applet.getRequiredParam("server");
			host = param("host", server);
			port = Integer.parseInt(param("port", "5222"));
			// Only "true", in any case, turns TLS on; a missing or other value leaves it off.
			useSsl = param("ssl", "").equalsIgnoreCase("true");
			String tunnel = applet.getParameter("tunnel");
			tunnelUrl = (tunnel == null) ? null : new URL(tunnel);
			helpUrl = applet.getParameter("helpurl");
			helpEnabled = helpUrl != null;
			changePasswordAllowed = param("changepassword", "").equalsIgnoreCase("true");
			closeOnExit = param("closeonexit", "").equalsIgnoreCase("true");
			// An empty "username" parameter gives a contact of just "@" and the server.
			localContact = new Contact(param("username", "") + "@" + server, "", param("password", ""), true);

			contactStore = new ContactStore();
			windowManager = new ChatWindowManager(SystemColor.control);
			// The connection reports its events back to this object, as its RosterSink.
			connection = new XmppConnection(this);

			// The cards are added as loggedoff, loggingin, loggedoffretry and then loggedon; the
			// test's card indices depend on this order.
			setLayout(cards);
			addCard("loggedoff", statusLabel, new Button[] { button("Connect", new ConnectListener(this)) });
			addCard("loggingin", new Label("Logging in..."), new Button[] { button("Cancel", new CancelLogonListener(this)) });
			addCard("loggedoffretry", countdownLabel, new Button[] {
				button("Reconnect", new ReconnectListener(this)), button("Cancel", new CancelReconnectListener(this)) });
			rosterPanel = new MainPanel(contactStore, status, false);
			add(rosterPanel, "loggedon");
		} catch (Exception e) {
			// Any failure, such as a missing server or a malformed tunnel URL, is rethrown
			// wrapped, unchecked.
			throw new WrappedException(e);
		}
	}

	void setFrame(Frame frame) {
		this.frame = frame;
		initNotifier(frame);
		// Bounds that were loaded before the frame existed are applied now.
		applyBounds();
	}

	void initNotifier(Frame frame) {
		notifier = new CornerAlert(frame, 200, 80, 10, 40);
	}

	void notifyIfEnabled(String text) {
		// Before setFrame there is no notifier, so messages are dropped.
		if (notifyEnabled && notifier != null)
			notifier.postMessage(text);
	}

	public void start() {
		// Does nothing while a session or a logon is already running.
		boolean logonRunning = logonThread != null && logonThread.isAlive();
		if (loggedOn || logonRunning)
			return;
		// An automatic logon needs both a stored username and a stored password, and no refusal;
		// otherwise the user sees the Connect card.
		if (localContact.getUsername().length() > 0 && getPassword(this).length() > 0 && !refused)
			startLogonFor(this, localContact.getUsername(), getPassword(this));
		else
			cards.show(this, "loggedoff");
	}

	public void stop() {
		// Only a live session is closed; a logon in progress is left running.
		if (loggedOn)
			disconnect(true);
	}

	public void destroy() {
		stop();
		windowManager.closeAll();
	}

	/**
	 * Closing the frame with "closeonexit" set ends the session.
	 */
	void shutdown() {
		disconnect(true);
		windowManager.closeAll();
		if (frame != null)
			frame.setVisible(false);
	}

	public void promptLogin() {
		promptLogin(null);
	}

	public void promptLogin(String message) {
		// The dialog needs an owner Frame, so a new one is made when the panel has no frame.
		LoginDialog dialog = new LoginDialog(frame != null ? frame : new Frame(), "Login", false, message);
		dialog.usernameField.setText(localContact.getUsername());
		centre(dialog);
		dialog.setVisible(true);
	}

	private static void centre(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, on a screen 1920 pixels wide a window 300 wide goes to x = 810.
		window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
	}

	/**
	 * Called by the login dialog.
	 */
	public void logon(String user, String password, boolean remember) {
		localContact.setUsername(user);
		localContact.setNickname(user);
		localContact.setPassword(password);
		rememberPassword = remember;
		// Clearing the refusal here lets a later start log on by itself with these credentials.
		refused = false;
		startLogonFor(this, user, password);
	}

	/**
	 * Set before each request is sent, because the reply may arrive on the connection's thread
	 * before the send call returns.
	 */
	private void expectReply(String id) {
		expectedId = id;
		reply.reset();
	}

	/**
	 * Waits up to 10 s for the answer to the expected request; false on a timeout or a cancel.
	 */
	private boolean awaitReply(Latch latch) {
		boolean answered = latch.await(10000L) && !cancelled;
		// A failed wait closes the connection, so the next attempt starts from a closed
		// connection.
		if (!answered)
			connection.disconnect();
		return answered;
	}

	/**
	 * The server refused the credentials: they are asked for again, and no retry follows.
	 */
	private boolean refuse(String message) {
		// Setting refused stops start from trying these credentials again; the cancel stops any
		// waiting.
		refused = true;
		setCancelled(this, true);
		connection.disconnect();
		promptLogin(message);
		return false;
	}

	/**
	 * Opens the stream and logs on, on the LogonTask thread. True only when logged on.
	 */
	private boolean logonAs(String user, String password) throws InterruptedException {
		// A connection that dropped is still being closed by its own thread.
		for (int i = 0; i < 50 && connection.isOpen(); i++)
			Thread.sleep(100);
		// Reset before connect, so a signal left by an earlier stream or a cancel does not get
		// past the wait below.
		streamStarted.reset();
		// Only the result 1 counts as connected.
		if (connection.connect(host, localContact.getServer(), port, tunnelUrl, null) != 1) {
			connection.disconnect();
			return false;
		}
		if (!awaitReply(streamStarted))
			return false;

		expectReply("auth_1");
		// The username is escaped with XmlEscape so that it stays text inside the element.
		connection.requestAuth("auth_1", "<username>" + XmlEscape.escape(user) + "</username>");
		if (!awaitReply(reply))
			return false;
		if (replyType.equals("error"))
			return refuse(replyError);
		// Digest login is chosen only when the reply to the auth fields request lists a digest
		// element.
		connection.setDigestAuth(replyQuery.indexOf("<digest") > -1);

		expectReply("logon_id");
		// Uses the stream id that onStreamStart stored before it signalled.
		connection.login(user, password, "Messenger", streamId, "1");
		if (!awaitReply(reply))
			return false;
		// Anything but "result", an error included, counts as a refusal.
		if (!replyType.equals("result"))
			return refuse(replyError);

		loggedOn = true;
		state = 0;
		cards.show(this, "loggedon");
		// Asks for the roster first, then sends presence, then asks for the stored preferences,
		// which onIq passes to applyPreferences.
		requestRoster();
		connection.sendPresence("", "", "", "", "1", status);
		connection.requestPrivateData("prefs_1", "<messenger xmlns='messenger:prefs'/>");
		rosterPanel.setSecure(SecurityInfo.isSecure());
		applet.loadIcon(status);
		// Alerts are off when the logon ends; applyOptions or setNotifyEnabled can turn them on
		// again.
		notifyEnabled = false;
		Thread presenceThread = new Thread(new PresenceTask(this), "Presence alerts");
		presenceThread.setDaemon(true);
		presenceThread.start();
		// Done only after the logon succeeds, because login above still needed the password.
		if (!rememberPassword)
			localContact.setPassword("");
		return true;
	}

	/**
	 * 1 shows the connecting icon, 0 the unavailable one.
	 */
	void setStatusIcon(int code) {
		applet.updateStatusIcon(code);
	}

	public void disconnect(boolean userRequested) {
		// The cancel comes first, so a logon in progress stops waiting; loggedOn is cleared so a
		// later onDisconnected does not log on again.
		setCancelled(this, true);
		loggedOn = false;
		state = 3;
		connection.disconnect();
		contactStore.clearGroups();
		statusLabel.setText("Disconnected");
		cards.show(this, "loggedoff");
		setStatusIcon(0);
	}

	/**
	 * The connection closed without the user asking: log on again with the stored credentials.
	 */
	public void onDisconnected() {
		// Returns when no session was up, which also covers a disconnect that cleared the flag
		// first.
		if (!loggedOn)
			return;
		loggedOn = false;
		contactStore.clearGroups();
		// Logs on again only while a password is still stored; see rememberPassword.
		if (getPassword(this).length() > 0) {
			startLogonFor(this, localContact.getUsername(), getPassword(this));
		} else {
			cards.show(this, "loggedoff");
			setStatusIcon(0);
		}
	}

	public void onStreamStart(String id) {
		// The id is stored before the signal, so logonAs reads it after its wait.
		streamId = id;
		streamStarted.signal();
	}

	public void onError(String text) {
		statusLabel.setText(text);
	}

	public void log(String text) {
		System.out.println(text);
	}

	public void requestRoster() {
		if (loggedOn)
			connection.requestRoster("roster_1");
	}

	public void onIq(String to, String from, String id, String type, String query, String errMsg, String errCode) {
		// The expected reply is checked first and matched by prefix; clearing expectedId stops a
		// second reply from being taken. With no message, for example code "401", the error reads
		// "Logon refused 401", and an empty code leaves "Logon refused".
		if (expectedId != null && id.startsWith(expectedId)) {
			expectedId = null;
			replyType = type;
			replyQuery = query;
			replyError = (errMsg.length() > 0) ? errMsg : ("Logon refused " + errCode).trim();
			reply.signal();
		} else if (query.indexOf("jabber:iq:roster") > -1 && !type.equals("error")) {
			updateRoster(query, type.equals("result"));
		} else if (query.indexOf("messenger:prefs") > -1 && type.equals("result")) {
			applyPreferences(query);
		} else if (id.equals("password_1")) {
			if (type.equals("result")) {
				localContact.setPassword(newPassword);
				form("Change password").showOk("Your password has been changed");
			} else {
				// A failed change shows the form again with the server's text, or with the code
				// when there is no text.
				showChangePassword(errMsg.length() > 0 ? errMsg : "The password was not changed (" + errCode + ")");
			}
		}
	}

	/**
	 * A roster result replaces the whole roster; a push changes the items it names. Contacts keep
	 * the presence they had.
	 */
	private void updateRoster(String query, boolean replace) {
		// Parallel vectors: groups.elementAt(i) is the group of contacts.elementAt(i).
		Vector groups = new Vector();
		Vector contacts = new Vector();
		XmlTagParser parser = new XmlTagParser();
		// The parser's first call finds the first item and later calls take the following ones;
		// the loop ends when an empty string comes back.
		for (String xml = parser.findTag(query, "item", true); xml.length() > 0; xml = parser.extractTag(query, "item", true)) {
			RosterItem item = new RosterItem(xml);
			// Items without a user part are skipped.
			if (item.getUser().length() == 0)
				continue;
			Contact contact = new Contact(item.getUser(), item.getServer(), item.getName());
			// The presence is copied before the old entry is removed, so a moved or renamed
			// contact keeps its status.
			Contact previous = contactStore.findContact(contact, BARE_JID);
			if (previous != null)
				contact.setPresence(previous.getStatus(), previous.getShow());
			// Removes every entry with that username and server, in any group, so a contact that
			// moved groups is not left in the old one.
			while (contactStore.removeContact(contact, BARE_JID))
				;
			// A "remove" subscription drops the contact: it has been removed above and is not
			// added again.
			if (!item.getSubscription().equals("remove")) {
				groups.addElement(item.getGroup());
				contacts.addElement(contact);
			}
		}
		// Cleared after the loop, so the presences were copied first.
		if (replace)
			contactStore.clearGroups();
		for (int i = 0; i < contacts.size(); i++)
			contactStore.updateContact((String) groups.elementAt(i), (Contact) contacts.elementAt(i));
	}

	public void onPresence(String to, String from, String type, String statusText, String priority, String mode, String error, String code) {
		// Only available (empty type) and "unavailable" presences count; subscribe, error, probe
		// and the rest are ignored.
		if (!type.equals("") && !type.equals("unavailable"))
			return;
		boolean unavailable = type.equals("unavailable");
		Contact sender = new Contact(from);
		Contact contact = sender;
		if (!rooms.containsKey(sender.getBareJid()) || sender.getResource().length() == 0) {
			if (!contactStore.updatePresence(sender, statusText, unavailable ? "unavailable" : mode, BARE_JID))
				return;
			contact = contactStore.findContact(sender, BARE_JID);
		}
		if (!windowManager.hasWindow(contact))
			return;
		if (unavailable)
			windowManager.updatePresence(contact);
		else
			windowManager.updateStatus(contact, mode.length() > 0 ? mode : "chat");
	}

	public void setStatusAndMessage(String show, String text) {
		// Kept while logged off too, to go out with the next logon.
		status = show;
		if (loggedOn) {
			connection.sendPresence("", "", "", text, "1", show);
			applet.loadIcon(show);
		}
	}

	/**
	 * Each new window opens a little lower and to the right of the last, over ten steps.
	 */
	private int nextWindowOffset() {
		// For example, counts 1, 9 and 10 give offsets 60, 220 and 40, so the cascade starts again
		// every ten windows.
		windowCount++;
		return 40 + 20 * (windowCount % 10);
	}

	public void openChatWindow(Contact contact) {
		int offset = nextWindowOffset();
		windowManager.openWindow(contact.getNickname(), localContact, contact, offset, offset);
	}

	public void onMessage(String sender, String mtype, String subject, String message, String thread, XmlElement element) {
		Contact contact = new Contact(sender);
		// A groupchat from a known room goes to that room's window as it is. Anything else takes
		// its nickname from the roster and opens a window if none is there.
		if (!(mtype.equals("groupchat") && rooms.containsKey(contact.getBareJid()))) {
			Contact known = contactStore.findContact(contact, BARE_JID);
			if (known != null)
				contact.setNickname(known.getNickname());
			if (!windowManager.hasWindow(contact))
				openChatWindow(contact);
		}
		windowManager.receiveMessage(contact, message);
	}

	public void onComposing(String sender, String replyId) {
		windowManager.notifyTyping(new Contact(sender), replyId);
	}

	public void sendMessage(Contact peer, String text) {
		// A conference gets a groupchat message under its nickname; anyone else gets a chat
		// message sent to the bare JID.
		ChatSession session = (ChatSession) rooms.get(peer.getBareJid());
		if (session != null)
			connection.sendGroupChat(session.room, session.server, session.getNickname(), text);
		else
			connection.sendMessage(peer.getBareJid(), "chat", "", text, "");
	}

	public void sendTyping(Contact peer) {
		connection.sendComposing(peer.getBareJid(), "");
	}

	/**
	 * A chat window closed; closing a conference window leaves the room.
	 */
	public void removeContact(Contact peer) {
		windowManager.closeWindow(peer);
		// Only a conference window has an entry in rooms, so only that leaves a room.
		ChatSession session = (ChatSession) rooms.remove(peer.getBareJid());
		if (session != null)
			session.leaveRoom(connection);
	}

	public void copyText(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	public void openUrl(String url) {
		try {
			// A relative URL is resolved against the page the applet came from; failures are only
			// printed.
			applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), url), "_blank");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private FormDialog form(String title) {
		return new FormDialog(this, SystemColor.control, AppConstants.chatFont, title);
	}

	public void showEnterConference() {
		FormDialog dialog = form("Enter a conference");
		dialog.addTextField("Room", "room", "");
		// The suggested service is "conference." followed by the user's server.
		dialog.addTextField("Server", "service", "conference." + localContact.getServer());
		dialog.addTextField("Nickname", "nick", localContact.getUsername());
		dialog.addButton("OK", "enterConference");
		dialog.addButton("Cancel", "");
		dialog.show();
	}

	/**
	 * The OK of the conference form.
	 */
	public void enterConference(String answerXml) {
		XmlTagParser parser = new XmlTagParser();
		String room = parser.getTagValue(answerXml, "room").trim();
		String service = parser.getTagValue(answerXml, "service").trim();
		String nick = parser.getTagValue(answerXml, "nick").trim();
		// An empty room, after trimming, shows the form again.
		if (room.length() == 0) {
			showEnterConference();
			return;
		}
		ChatSession session = new ChatSession(room, service);
		// Stored before the join, so the room's presences are sent to its window by onPresence.
		rooms.put(room + "@" + service, session);
		// The window is there before the room's first presences arrive.
		int offset = nextWindowOffset();
		windowManager.openWindow(room + "@" + service, localContact, new Contact(room, service), offset, offset, true, true);
		session.joinRoom(connection, nick);
	}

	public void showOptions() {
		SettingsDialog dialog = new SettingsDialog(frame != null ? frame : new Frame(), "Options");
		dialog.showAlertBox.setState(presenceAlerts);
		dialog.closeRosterBox.setState(closeRosterOnChat);
		centre(dialog);
		dialog.setVisible(true);
	}

	/**
	 * The OK of the Options dialog.
	 */
	void applyOptions(SettingsDialog dialog) {
		presenceAlerts = dialog.showAlertBox.getState();
		notifyEnabled = presenceAlerts;
		closeRosterOnChat = dialog.closeRosterBox.getState();
		savePreferences();
	}

	void showChangePassword(String message) {
		FormDialog dialog = form("Change password");
		if (message != null)
			dialog.addLabel(message, true);
		dialog.addTextField("New password", "password", "", true, true);
		dialog.addTextField("Confirm", "confirm", "", true, true);
		dialog.addButton("OK", "changePassword");
		dialog.addButton("Cancel", "");
		dialog.show();
	}

	/**
	 * The OK of the password form.
	 */
	public void changePassword(String answerXml) {
		XmlTagParser parser = new XmlTagParser();
		String password = parser.getTagValue(answerXml, "password");
		// An empty password or a confirmation that does not match shows the form again.
		if (password.length() == 0 || !password.equals(parser.getTagValue(answerXml, "confirm"))) {
			showChangePassword("The passwords do not match");
			return;
		}
		newPassword = password;
		// A registration request under the current username changes the password; onIq matches its
		// "password_1" reply.
		connection.register(localContact.getUsername(), password, "password_1");
	}

	public void showHelp() {
		openUrl(helpUrl);
	}

	/**
	 * Called by MainFrame when the frame is closed after it moved or was resized.
	 */
	void saveWindowBounds() {
		if (frame == null)
			return;
		Rectangle r = frame.getBounds();
		// For example, bounds at (30,40) sized 250 by 350 give "30,40,250,350".
		savedBounds = r.x + "," + r.y + "," + r.width + "," + r.height;
		savePreferences();
	}

	/**
	 * The options and the frame's bounds live in the server's private XML storage.
	 */
	private void savePreferences() {
		// Nothing is sent while logged off; the booleans are written as "true" or "false".
		if (loggedOn)
			connection.setPrivateData("prefs_2", "<messenger xmlns='messenger:prefs'><alert>" + presenceAlerts
				+ "</alert><closeroster>" + closeRosterOnChat + "</closeroster>"
				+ (savedBounds == null ? "" : "<bounds>" + savedBounds + "</bounds>") + "</messenger>");
	}

	private void applyPreferences(String query) {
		XmlTagParser parser = new XmlTagParser();
		String alert = parser.getTagValue(query, "alert");
		// A missing element keeps the current value, and any text but "true" turns the option off.
		if (alert.length() > 0)
			presenceAlerts = alert.equals("true");
		String closeRoster = parser.getTagValue(query, "closeroster");
		if (closeRoster.length() > 0)
			closeRosterOnChat = closeRoster.equals("true");
		String bounds = parser.getTagValue(query, "bounds");
		if (bounds.length() > 0) {
			savedBounds = bounds;
			applyBounds();
		}
	}

	private void applyBounds() {
		if (frame == null || savedBounds == null)
			return;
		// Expects exactly four comma-separated integers, in the order saveWindowBounds writes
		// them.
		StringTokenizer values = new StringTokenizer(savedBounds, ",");
		frame.setBounds(Integer.parseInt(values.nextToken()), Integer.parseInt(values.nextToken()),
			Integer.parseInt(values.nextToken()), Integer.parseInt(values.nextToken()));
	}
}
