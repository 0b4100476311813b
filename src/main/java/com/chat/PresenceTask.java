/*
 * Sleeps 30 seconds, or less if interrupted, and in both cases then sets the client's notify flag
 * to its presence-alerts setting.
 */
package com.chat;

class PresenceTask implements Runnable {

	private final ClientApp client;

	public void run() {
		try {
			Thread.sleep(30000L);
		} catch (InterruptedException e) {}
		ClientApp.setNotifyEnabled(client, ClientApp.isPresenceAlerts(client));
	}

	PresenceTask(ClientApp client) {
		this.client = client;
	}
}
