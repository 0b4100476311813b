/*
 * Button handler that sets the client's cancelled flag, which stops LogonTask's retry loop and
 * countdown and sends it to the logged-off card.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelReconnectListener implements ActionListener {

	private final ClientApp client;

	public void actionPerformed(ActionEvent actionevent) {
		ClientApp.setCancelled(client, true);
	}

	CancelReconnectListener(ClientApp client) {
		this.client = client;
	}
}
