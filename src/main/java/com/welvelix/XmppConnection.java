package com.welvelix;

import com.selvarel.Codec;
import com.connection.ConnectionBase;
import com.connection.ConnectionListener;
import com.connection.ConnectionState;
import com.connection.HttpTunnelTransport;
import com.connection.SocketConnection;
import com.xml.XmlEscape;
import org.bouncycastle.crypto.digests.SHA1Digest;

import java.io.IOException;
import java.net.URL;

/**
 * XmppConnection handles connecting to a server and sending XMPP-related replies and messages. 
 */

public class XmppConnection implements ConnectionListener {				

	/**
	 * Built once per class load, so it differs between runs. A password starting with it is sent
	 * in plain form with the prefix removed, even when digest auth is on.
	 */
	public static final String loginIdPrefix = "--BASELOGINID-"+Codec.randomString(8)+'-';
	
	private static final int DEFAULT_PORT = 5222;
	private static final String DEFAULT_DOMAIN = "jabber.org";
	private static final String STREAM_END = "</stream:stream>";
	
	private XmppStreamParser streamParser = null;
	private boolean digestAuth = false;
	public  void setDigestAuth(boolean b) { digestAuth = b; }
	
	/* The communications transport */
	private ConnectionBase transport = null;
	private RosterSink listener = null;
	
	public XmppConnection(RosterSink listener) throws IOException {
		this.listener = listener;
	}

	/**
	 * Strips any character sequences between < and > so that the text
	 * is valid inside the XML stream.
	 */
	private String stripTags(String in) {
		StringBuffer out = new StringBuffer();
		boolean stripping = false;
		// Everything from '<' through the next '>' is removed, and a lone '>' is dropped too.
		// "a<b>c" gives "ac", "x>y" gives "xy", and an unclosed "a<b" gives "a".
		int len = in.length();
		for (int i=0; i<len; i++) {
			char c = in.charAt(i);
			if (c == '<') stripping = true;
			else if (c == '>') stripping = false;
			else if (!stripping) out.append(c);
		}
		return  out.toString();
	}

	/**
	 * Escapes a value for use as XML text or as an attribute value.
	 */
	private static String escape(String value) {
		// String.valueOf turns a null value into the text "null" rather than throwing.
		return XmlEscape.escape(String.valueOf(value));
	}
	
	/**
	 * Returns the id that was passed in (if the passed in id is a non-empty
	 * string) or returns a random number in string form.
	 * 
	 * @param id the passed in id
	 * @return the passed in id or a random String
	 */
	private String orRandomId(String id) {
		// Throws on a null id. An empty id gets a value in 1000..10999, since Math.random() *
		// 10000 + 1000 lies in [1000, 11000) before truncation.
		if (id.length() > 0) return id;
		id = "" + (int) (Math.random() * 10000 + 1000);
		return id;
	}
	
	/**
	 * Returns true if this connection is open and runs over TLS or HTTPS.
	 * 
	 * @return true if the transport is secure
	 */
	public boolean isSecure() {
		// Stricter than isOpen: the transport must also report isSecure().
		return transport != null && transport.isSecure();
	}
	
	/**
	 * Sends a message over the network to the server.
	 * 
	 * @param request the XML to send. This should be a complete and valid XMPP request.
	 * @return 1 on success, -1002 if not connected, -1003 on a send error
	 */
	public int send(String request) {
		// make sure there is a connection open
		if (transport == null) {
			System.out.println("-->Not connected");
			return -1002;
		}
		if (transport.send(request)) return 1;
		System.out.println("-->Send error");
		return -1003;
	}

	/**
	 * Registers a new user with the host.
	 * 
	 * @param username username to use in sending the request
	 * @param password used credential to use with the host
	 * @param id the id for this specific request
	 * @return status code from send
	 */
	public int register(String username, String password, String id) {
		StringBuffer xml = new StringBuffer();
		xml.append("<iq id=\"");
		xml.append(escape(id));
		xml.append("\" type=\"set\"><query xmlns=\"jabber:iq:register\"><username>");
		xml.append(escape(username));
		xml.append("</username><password>");
		xml.append(escape(password));
		xml.append("</password></query></iq>");
		return send(xml.toString());
	}
	
	/**
	 * Sends a groupchat message to a conference.
	 * 
	 * @param conference the conference name
	 * @param server the conference server
	 * @param sender the handle to send as (not used)
	 * @param message the message to send
	 * @return status code from send
	 */
	public int sendGroupChat(String conference, String server, String sender, String message) {
		// The sender is ignored. The empty subject and thread are left out by sendMessage.
		return sendMessage(conference + "@" + server, "groupchat", "", message, ""); 
	}
	
	/**
	 * Sends an available presence to destination@domain/nick.
	 * 
	 * @param destination the node part of the address, e.g. a chat room
	 * @param domain the domain part of the address
	 * @param nick the resource part of the address (usually your handle in a chat room)
	 * @return status code from send
	 */
	public int sendAvailable(String destination, String domain, String nick) {
		// Address order is destination@domain/nick, and all other presence fields are left empty.
		return sendPresence(
			destination+"@"+domain+"/"+nick, "", "", "", "", "");
	}
		
	/**
	 * Sends an unavailable presence to destination@domain/nick.
	 * 
	 * @param destination the node part of the address, e.g. a chat room
	 * @param domain the domain part of the address
	 * @param nick the resource part of the address (usually your handle in a chat room)
	 * @return status code from send
	 */
	public int sendUnavailable(String destination, String domain, String nick) {
		return sendPresence(
			destination+"@"+domain+"/"+nick, 
			"", "unavailable", "", "", "");
	}
	
	/**
	 * Sends an available presence to room@domain/nick.
	 * 
	 * @param destination not used
	 * @param room the node part of the address
	 * @param domain the domain part of the address
	 * @param nick the resource part of the address
	 * @return status code from send
	 */
	public int sendAvailableFrom(String destination, String room, String domain, String nick) {
		// Address order is room@domain/nick, and destination does not appear.
		return sendPresence(
			room + "@" + domain + "/" + nick,
			"", "", "", "", "");
	}
	
	/**
	 * Sends nothing and always reports success.
	 */
	public int acceptRequest(String from, String email, String name, String reason, String to, boolean accept) {
		return 1;
	}
	
	/**
	 * Sends a direct presence to the address node@domain/any.
	 * 
	 * @param node the node part of the address
	 * @param domain the domain part of the address
	 * @return status code from send
	 */
	public int sendDirectPresence(String node, String domain) {
		// Node and domain are escaped separately. The resource is always "any".
		return send("<presence to='"+ escape(node) +"@"+ escape(domain) + "/any'><x/></presence>");
	}
	
	/**
	 * Sends a composing event to a Jabber user, indicating that a message is being written.
	 * 
	 * @param to the Jabber id of the message recipient
	 * @param id the value of the composing element's reply attribute
	 * @return status code from send
	 */
	public int sendComposing(String to, String id) {
		return send("<message to=\"" + escape(to) + "\"><x xmlns=\"jabber:x:event\">"+ 
			"<composing reply=\"" + escape(id) + "\"/></x></message>");
	}
	
	/**
	 * Sends a message from this host to a Jabber user.
	 * 
	 * @param to the Jabber id of the recipient
	 * @param mtype add this type attribute to the message (e.g. "chat", "groupchat")
     * @param subject subject of the message in String form
	 * @param message the text to send
     * @param threadId the thread id to send, if there is one
	 * @return status code from send
	 */
	public int sendMessage(String to, String mtype, String subject, String message, String threadId) {
        // mtype, subject, message and threadId must be non-null for the length checks and
        // stripTags. A body element is always sent, even when empty.
        String msg = "<message to='" + escape(to) + "'";
        if (mtype.length() > 0) msg += (" type='" + escape(mtype) + "'");
        msg += ">";
        if (subject.length() > 0) msg += ("<subject>" + escape(subject) + "</subject>");
        // Tags are stripped before escaping, so "a<b>c & d" arrives as "ac &amp; d" instead of
        // keeping the escaped tag.
        message = stripTags(message);
        msg += ("<body>" + escape(message) + "</body>");
        if (threadId.length() > 0) msg += ("<thread>" + escape(threadId) + "</thread>");
        return send(msg + "</message>");
	}
	
    /**
     * Removes a roster entry
	 *
     * @param jid the Jabber id
     * @param name friendly name
	 * @return status code from send
     */
    public int removeRosterItem(String jid, String name) {
        return send("<iq type=\"set\" id=\"" + orRandomId("") + "\"><query xmlns=\"jabber:iq:roster\">" +
            "<item jid=\"" + escape(jid) + "\" name=\"" + escape(name) + "\" subscription=\"remove\"/>" +
            "</query></iq>");
    }
    
    /**
     * Creates a new roster entry on the server.
	 *
     * @param jabberId Jabber id
     * @param name friendly name
     * @param group the roster group which will be assigned, "Friends" if <code>null</code>
	 * @return status code from send
     */
    public int addRosterItem(String jabberId, String name, String group) {
        if (group == null) {
        	group = "Friends";
        }
        return send("<iq type=\"set\" id=\"" + orRandomId("") + "\">" +
            "<query xmlns=\"jabber:iq:roster\"><item jid=\"" + escape(jabberId) + "\" name=\"" + escape(name) + "\">" + 
            "<group>" + escape(group) + "</group></item></query></iq>");
    }
	
	/**
	 * Requests authorization from the remote server.
	 *
	 * @param id the identifier for this request
	 * @param body additional body XML
	 * @return status code from send
	 */
	public int requestAuth(String id, String body) {
		// body is inserted without escaping and must already be well-formed XML.
		return send("<iq type=\"get\" id=\"" + escape(id) + "\">" +
			"<query xmlns=\"jabber:iq:auth\">" + body +
			"</query></iq>");
	}
	
	public int requestPrivateData(String id, String body) {
		return send("<iq type=\"get\" id=\""+escape(id)+"\">" +
			"<query xmlns=\"jabber:iq:private\">"+body+"</query>"+
			"</iq>");
	}
	
	public int setPrivateData(String id, String body) {
		return send("<iq type=\"set\" id=\""+escape(id)+"\">"+
			"<query xmlns=\"jabber:iq:private\">"+body+"</query>"+
			"</iq>");
	}
	
	/**
	 * Requests a contact roster for this account from the server.
	 * 
	 * @param id the identifier for this request
	 * @return status code from send
	 */
	public int requestRoster(String id) {
		return send("<iq type=\"get\" id=\""+escape(id)+"\">"+
			"<query xmlns=\"jabber:iq:roster\"/>"+
			"</iq>");
	}

	/**
	 * Sends a Presence element. This is used to set your status on your contact list (visible to 
	 * just your buddies) or directly in chat rooms (visible to anyone in the room).
	 * Empty values are left out.
	 * 
	 * @param to the room to set your presense in
	 * @param from the from attribute
	 * @param type add this type attribute to the message
	 * @param status user-visible status text
	 * @param priority the priority
	 * @param show the 'show' control, e.g. "dnd", "away", "xa"
	 * @return status code from send
	 */
	public int sendPresence(String to, String from, String type, String status, String priority, String show) {
		// All arguments must be non-null, and empty ones are left out. Only type "unavailable"
		// gives "<presence type='unavailable'></presence>".
		String msg = "<presence";
		if (to.length() > 0) msg += (" to='" + escape(to) + "'");
		if (from.length() > 0) msg += (" from='" + escape(from) + "'");
		if (type.length() > 0) msg += (" type='" + escape(type) + "'");
		msg += ">";
		if (status.length() > 0) msg += ("<status>" + escape(status) + "</status>");
		if (priority.length() > 0) msg += ("<priority>" + escape(priority) + "</priority>");
		if (show.length() > 0) msg += ("<show>" + escape(show) + "</show>");
		msg += ("</presence>");
		return send(msg);
	}
	
	/**
	 * Sends a presence element whose text gives the type "available" or "unavailable".
	 * 
	 * @param isAvailable true for "available", false for "unavailable"
	 * @return status code from send
	 */
	public int sendPresenceType(boolean isAvailable) {
		String mtype = isAvailable ? "available" : "unavailable";
		// The type goes into the element text, not an attribute, giving
		// "<presence>type='available'</presence>".
		return send("<presence>type='"+mtype+"'</presence>");
	}

	/**
	 * Sends the closing stream tag.
	 * 
	 * @return status code from send
	 */
	public int sendStreamEnd() {
		return send(STREAM_END);
	}

	/**
	 * Logs on a user to the host.
	 * 
	 * @param username username to use in sending the request
	 * @param password used credential to use with the host
	 * @param resource the resource
	 * @param endpointId the value put in front of the password when computing the digest
	 * @param id the id for this specific request
	 * @return status code from send, or 0 on failure
	 */
	public int login(String username, String password, String resource, String endpointId, String id) {
		try {
			String msg = "";
			// Plain-text auth is used when the password carries the login prefix or digest auth is
			// off. That path tags the request id as "logon_id_" + id, while the digest path always
			// uses "logon_id" and ignores id.
			if ((password.startsWith(loginIdPrefix)) || (!digestAuth)) {
				if (password.startsWith(loginIdPrefix)) password = password.substring(loginIdPrefix.length());
				msg = "<iq id=\"logon_id_"+ escape(id) + "\" type=\"set\">"+
				"<query xmlns=\"jabber:iq:auth\">"+
				"<username>"+escape(username)+"</username>"+
				"<password>" + escape(password) + "</password>"+
				"<resource>" + escape(resource) + "</resource></query></iq>";
			} else {
				// The digest is taken over the UTF-8 bytes of endpointId immediately followed by
				// password, with no separator. Any exception in building the request makes login
				// return 0.
				byte[] data = (endpointId + password).getBytes("UTF8");
				SHA1Digest c = new SHA1Digest();
				c.update(data, 0, data.length);
				byte[] digest = new byte[c.getDigestSize()];
				c.doFinal(digest, 0);
				msg = "<iq id=\"logon_id\" type=\"set\">"+
				"<query xmlns=\"jabber:iq:auth\">"+
				"<username>"+escape(username)+"</username>"+
				"<digest>" + toHex(digest) + "</digest>"+
				"<resource>" + escape(resource) + "</resource></query></iq>";
			}
			return send(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns true if this connection is open.
	 * 
	 * @return true if the tunnel is open
	 */
	public boolean isOpen() {
		return transport != null;
	}
	
	/**
	 * Disconnects from the "host" server on the Internet. Forces a close
	 * of the tunnel.
	 * 
	 * @return status code from send, or -1002 if not connected
	 */
	public int disconnect() {
		ConnectionBase old = transport;
		if (old == null) return -1002;
		// The stream end must be sent while the transport field is still set, because send refuses
		// with -1002 once it is null.
		int statusCode = send(STREAM_END);
		old.disconnect();
		old.stopDispatch();
		transport = null;
		try {
			// Blocks until the parser thread has stopped.
			if (streamParser != null) streamParser.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return statusCode;
	}
	
	/**
	 * Starts up a connection to the server whose jabber domain is domain, first directly
	 * and then, if that fails and a gateway is given, through the HTTP/HTTPS tunnel.
	 * 
	 * @param hostName Jabber server's host name
	 * @param domain Jabber server's domain name
	 * @param port the port to use (such as 5222 for a direct connection)
	 * @param gateway the tunnel to try if the direct connection fails (or <code>null</code>)
	 * @param key key sent in the stream header (or <code>null</code>)
	 * @return status code from send, or -1001 if no connection could be opened
	 */
	public int connect(String hostName, String domain, int port, URL gateway, String key) {
		// get ready to send the login
		System.out.println("Connecting to "+hostName+":"+port+" for domain "+domain);
		// One stream header is built up front and reused for both the direct and the tunnelled
		// attempt.
		String msg = "<?xml version=\"1.0\" ?><stream:stream to=\""+escape(domain)+"\" ";
		if (key != null) msg+="key=\""+escape(key)+"\" ";
		msg += ("xmlns=\"jabber:client\" xmlns:stream=\"" +
			"http://etherx.jabber.org/streams\">");
		final String openStream = msg;
		
		// is there already a connection?
		if (transport != null) transport.stop();
		
		// connect the desired, configured way
		int status;
		this.transport = new SocketConnection(this);
		status = transport.connect(hostName, port).getCode();
		if (status == ConnectionState.OPEN) {
			try {
				// The previous parser is closed and a fresh one is made only after a successful
				// connect. That way onData has a parser to write into once the transport is
				// started.
				if (streamParser != null) streamParser.close();
				streamParser = new XmppStreamParser(listener);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			transport.start();
			status = send(openStream);
		}
		else {
			// Errors from stopping a connection that already failed are discarded, so the tunnel
			// attempt still runs.
			try {transport.stop();}catch (Throwable t) {}
			transport = null;
			if (gateway != null) {
				System.out.println("Attempting to connect via HTTP/HTTPS tunnel...");
				this.transport = new HttpTunnelTransport(this, gateway);
				status = transport.connect(hostName, port).getCode();
				if (status == ConnectionState.OPEN) {
					try {
						if (streamParser != null) streamParser.close();
						streamParser = new XmppStreamParser(listener);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					transport.start();
					return send(openStream);
				}
				else {
					transport.stop();
					transport = null;
				}
			}
			// -1001 covers both the missing-gateway case and a failed tunnel. A successful tunnel
			// has already returned above.
			status = -1001;
		}
		return status;
	}
	
	/**
	 * Passes a status message to the listener and disconnects.
	 * 
	 * @param message the message to display
	 */
	public void showStatus(String message) {
		listener.log(message);
		listener.onError(message);
		// This sends the stream end and closes the parser, in that order, through disconnect.
		disconnect();
	}
	
	public void onClosed() {
		listener.onDisconnected();
		listener.log("\nDisconnected");
		try {
			if (streamParser != null) streamParser.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// The peer has already closed, so the transport is dropped without sending a stream end.
		transport = null;
	}
	
	/**
	 * Turns an array of bytes into a hex string.
	 */
	public String toHex(byte[] bytes) {
		StringBuffer ret = new StringBuffer();
		for (int i=0; i < bytes.length;i++) {
			// The byte is sign-extended to int, and masking each nibble with 0x0F still gives the
			// right digits. 0xAF (-81) becomes 0xFFFFFFAF, so the high digit is 0xA and the low is
			// 0xF, giving "af". Two lowercase digits per byte.
			int data = bytes[i];
			// hi
			byte b = (byte)((data >>> 4) & 0x0F);
			ret.append( (char)( (b >= 10)?'a'+b-10:'0'+b ) );
			// lo
			b = (byte)(data & 0x0F);
			ret.append( (char)((b >= 10)?'a'+b-10:'0'+b ) );
		}
		return ret.toString();
	}
	
	public void onData(String value) {
		listener.log(value);
		// Assumes connect has already created streamParser. Every chunk is logged before it is
		// parsed.
		streamParser.write(value, false);
	}
}
