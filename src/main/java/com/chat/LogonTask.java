/*
 * Background logon loop. Each pass marks the client logged off, shows the logging-in card and
 * calls connectAs, and a successful connect ends the task at once. After a failed or throwing
 * attempt, it shows the retry card and counts down 20 one-second steps, stopping early if
 * cancelled or logged on, then tries again. The loop reaches the logged-off card only once the
 * cancelled flag is set.
 */
package com.chat;

class LogonTask implements Runnable {

	private final String username;
	private final String password;
	private final ClientApp client;

	public void run() {
		for (;;) {
			if (ClientApp.isCancelled(client))
				break;
			ClientApp.setLoggedOn(client, false);
			ClientApp.setState(client, 1);
			client.setStatusIcon(1);
			ClientApp.getCards(client).show(client, "loggingin");
			try {
				if (!ClientApp.connectAs(client, username, password))
					throw new Exception("Connect failed");
				return;
			} catch (Throwable t) {
				t.printStackTrace();
			}
			if (!ClientApp.isCancelled(client)) {
				ClientApp.setState(client, 2);
				ClientApp.getCards(client).show(client, "loggedoffretry");
				for (int i = 20;
					i > 0 && !ClientApp.isCancelled(client) && !ClientApp.isLoggedOn(client);
					i--) {
					ClientApp.updateReconnectCountdown(client, i);
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException interruptedexception) {
					}
				}
			}
		}
		ClientApp.getStatusLabel(client).setText("");
		ClientApp.getCards(client).show(client, "loggedoff");
		ClientApp.setState(client, 3);
		client.setStatusIcon(0);
	}

	LogonTask(ClientApp client, String username, String password) {
		this.client = client;
		this.username = username;
		this.password = password;
	}
}
