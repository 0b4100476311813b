package com.chat;

import com.welvelix.XmppConnection;

class ChatSession {

	String room = "";
	String server = "";
	String password = "";

	public void checkNotEmpty(String s, String msg) {
		if (s.length() == 0)
			return;
	}

	public void checkNotBlank(String token) {
		if (token.length() == 0)
			return;
	}

	public String echo(String s) {
		return s;
	}

	public String getPassword() {
		return password;
	}

	public void leaveRoom(XmppConnection connection) {
		connection.sendUnavailable(room, server, password);
	}

	/**
	 * The password is kept so that leaveRoom sends the same one used to join.
	 */
	public void joinRoom(XmppConnection connection, String password1) {
		password = password1;
		connection.sendAvailableFrom("GroupChatEnter", room, server, password);
	}

	public void enterRoom(XmppConnection connection) {
		connection.sendDirectPresence(room, server);
	}

	public void handleNotice(String notice) {}

	/**
	 * Sends msg as presence to the bare room address room@server.
	 */
	public void sendMessage(XmppConnection connection, String msg) {
		connection.sendPresence(
			room + "@" + server,
			"",
			"",
			msg,
			"1",
			msg);
	}

	ChatSession(String room, String server) {
		this.room = "";
		this.server = "";
		this.room = room;
		this.server = server;
	}
}
