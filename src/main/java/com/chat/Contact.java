/*
 * Represents a chat address split into username, server and resource, plus a nickname, a password
 * and the last presence status and show. Instances are parsed from one address string or built
 * from separate parts, and the part-based constructors reject a blank server or username. matches
 * compares the fields chosen by a bit mask, and getNickname falls back to the username when no
 * nickname is set.
 */
package com.chat;

public class Contact {

	private String username = "";
	private String server = "";
	private String resource = "";
	private String password = "";
	private String nickname = "";

	private String status = "";
	private String show = "";

	/**
	 * Bit flags for matches, combined with |. For example, MATCH_USERNAME | MATCH_SERVER = 3
	 * compares only the username and the server.
	 */
	public static int MATCH_USERNAME = 1;
	public static int MATCH_SERVER = 2;
	public static int MATCH_RESOURCE = 4;
	public static int MATCH_NICKNAME = 8;
	public static int MATCH_PASSWORD = 16;

	public String toString() {
		return (getUsername() + "@" + getServer() + "/" + getResource());
	}

	/**
	 * Every field whose bit is set must agree. Username and server compare case-insensitively;
	 * resource, nickname and password compare exactly. A mask of 0 matches any contact, and the
	 * nickname test uses getNickname, so the username fallback applies on both sides.
	 */
	public boolean matches(Contact c, int matchmask) {
		if ((matchmask & MATCH_USERNAME) > 0 && !(getUsername().equalsIgnoreCase(c.getUsername())))
			return false;
		if ((matchmask & MATCH_SERVER) > 0 && !(getServer().equalsIgnoreCase(c.getServer())))
			return false;
		if ((matchmask & MATCH_RESOURCE) > 0 && !(getResource().equals(c.getResource())))
			return false;
		if ((matchmask & MATCH_NICKNAME) > 0 && !(getNickname().equals(c.getNickname())))
			return false;
		return !(
			(matchmask & MATCH_PASSWORD) > 0
			&&!(getPassword().equals(c.getPassword())));
	}

	/**
	 * True only when both strings are non-null and contain something other than whitespace.
	 */
	public static boolean bothNonBlank(String a, String b) {
		return !(
			a == null
				|| a.trim().equals("")
				|| b == null
				|| b.trim().equals(""));
	}

	public String getResource() {
		return resource;
	}

	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}

	/**
	 * An empty nickname yields the username. A null nickname is returned as null, because
	 * "".equals(null) is false.
	 */
	public String getNickname() {
		if ("".equals(nickname))
			return username;
		else
			return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getBareJid() {
		return (username + "@" + server);
	}

	public String getStatus() {
		return status;
	}

	public String getShow() {
		return show;
	}

	public void setServer(String s) {
		server = s;
	}

	public void setUsername(String s) {
		username = s;
	}

	public void setNickname(String s) {
		nickname = s;
	}

	public void setPassword(String s) {
		password = s;
	}

	public void setPresence(String status, String show) {
		this.status = status;
		this.show = show;
	}

	/**
	 * Any show other than "unavailable" counts as available, including "".
	 */
	public boolean isAvailable() {
		return !show.equals("unavailable");
	}

	/**
	 * Parses an address string. For example, "jabber:user@srv/res" gives offset 7 and '@' at index
	 * 11, so username "user"; the '/' search then starts at 11 and gives server "srv" and resource
	 * "res".
	 */
	public Contact(String who) {
		String userName, serverName, resourceName;
		int offset;

		// Skip a leading "jabber:" scheme
		if (who.toUpperCase().indexOf("JABBER:") > -1)
			offset = 7;
		else
			offset = 0;

		// Parse the username from the jid
		int start = who.indexOf("@", offset);
		// Without an '@', the username is empty and start stays -1, so the '/' search and the
		// server substring start at index 0.
		if (start > -1)
			userName = who.substring(offset, start);
		else
			userName = "";
		username = userName;

		// Parse the server name and resource from the jid
		int start1 = start;
		start = who.indexOf("/", start1);
		if (start > -1) {
			serverName = who.substring(start1 + 1, start);
			resourceName = who.substring(start + 1);
		} else {
			serverName = who.substring(start1 + 1);
			resourceName = "";
		}
		server = serverName;
		resource = resourceName;
		// The nickname starts equal to the username.
		nickname = userName;
	}

	/**
	 * Argument order is name, server, nickname, password, resource, show. The server is checked
	 * before the username, so when both are blank the server message is thrown. An empty aka makes
	 * the nickname the username, and a null aka throws NullPointerException at aka.length().
	 */
	public Contact(String name, String serv, String aka, String pass, String resc, String show) {
		this.server = "";
		this.resource = "";
		this.show = "";
		this.status = "";
		this.nickname = "";
		this.password = "";

		if (serv == null || serv.trim().equals("")) {
			throw new RuntimeException("illegal null server");
		} else {
			this.server = serv;
		}

		if (name == null || name.trim().equals("")) {
			throw new RuntimeException("illegal username");
		} else {
			this.username = name;
		}

		if (aka.length() > 0)
			this.nickname = aka;
		else
			this.nickname = name;

		this.password = pass;
		this.resource = resc;
		// The last argument is stored as show. The shorter constructors pass "unavailable", so
		// those contacts report isAvailable() false until setPresence is called.
		this.show = show;
	}

	/**
	 * Parses who, then replaces the nickname with aka unless aka is empty, and sets the password.
	 * includePassword is not read.
	 */
	public Contact(
		String who,
		String aka,
		String pass,
		boolean includePassword) {
		this(who);
		if (aka.length() == 0)
			nickname = username;
		else
			nickname = aka;
		password = pass;
	}

	public Contact(String name, String serv) {
		this(name, serv, "", "", "", "unavailable");
	}

	public Contact(String name, String serv, String aka) {
		this(name, serv, aka, "", "", "unavailable");
	}

	public Contact(String name, String serv, String aka, String pass) {
		this(name, serv, aka, pass, "", "unavailable");
	}
}
