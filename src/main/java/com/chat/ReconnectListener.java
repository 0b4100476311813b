/*
 * Reconnect handler with the same test as ConnectListener: a logon starts only if username,
 * password and server are non-empty and the client is not refused. Otherwise it shows the login
 * prompt.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReconnectListener implements ActionListener {

	private final ClientApp client;

	public void actionPerformed(ActionEvent actionevent) {
		if (client.localContact.getUsername().length() > 0
			&& ClientApp.getPassword(client).length() > 0
			&& client.localContact.getServer().length() > 0
			&& !ClientApp.isRefused(client))
			ClientApp.startLogonFor(
				client,
				client.localContact.getUsername(),
				ClientApp.getPassword(client));
		else
			client.promptLogin();
	}

	ReconnectListener(ClientApp client) {
		this.client = client;
	}
}
