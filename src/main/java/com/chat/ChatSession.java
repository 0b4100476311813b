/*
 * Holds the room and server of one group chat and the nickname used in it, and turns join, enter,
 * leave and message calls into calls on an XmppConnection. Until joinRoom runs, the nickname is
 * empty, so leaveRoom would send an empty one.
 */
package com.chat;

import com.welvelix.XmppConnection;

class ChatSession {

	String room = "";
	String server = "";
	String nickname = "";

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

	public String getNickname() {
		return nickname;
	}

	public void leaveRoom(XmppConnection connection) {
		connection.sendUnavailable(room, server, nickname);
	}

	/**
	 * The nickname is kept so that leaveRoom sends the same one used to join.
	 */
	public void joinRoom(XmppConnection connection, String nickname) {
		this.nickname = nickname;
		connection.sendAvailableFrom("GroupChatEnter", room, server, nickname);
	}

	public void enterRoom(XmppConnection connection) {
		connection.sendDirectPresence(room, server);
	}

	public void handleNotice(String notice) {}

	/**
	 * The target is the bare room address room@server; for example, room "lobby" on server "chat"
	 * gives "lobby@chat". The message text is passed in two argument slots.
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
