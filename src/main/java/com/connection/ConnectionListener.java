/*
 * Receives a connection's status messages, incoming text and close notice.
 */
package com.connection;

public interface ConnectionListener {
	public void showStatus(String aStatus);
	public void onData(String aData);
	public void onClosed();
}
