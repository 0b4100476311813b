/*
 * Button handler that cancels logging on by setting the client's cancelled flag, which LogonTask
 * checks before each attempt and during its countdown.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelLogonListener implements ActionListener {

	private final ClientApp client;

	public void actionPerformed(ActionEvent actionevent) {
		ClientApp.setCancelled(client, true);
	}

	CancelLogonListener(ClientApp client) {
		this.client = client;
	}
}
