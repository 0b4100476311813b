/*
 * Connect handler: it starts a logon with the stored username and password only when username,
 * password and server are all non-empty and the client is not marked refused. Otherwise it shows
 * the login prompt.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectListener implements ActionListener {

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

	ConnectListener(ClientApp client) {
		this.client = client;
	}
}
