/*
 * Runnable that runs a socket connection's keep-alive ping loop on its own thread.
 */
package com.connection;

class PingTask implements Runnable {
	
	private final SocketConnection connection;
	
	public void run() {
		SocketConnection.runPingOf(connection);
	}
	
	PingTask(SocketConnection connection) {
		super();
		this.connection = connection;
	}
}
