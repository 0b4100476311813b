/*
 * Opens a TCP connection to a host, using a ProxySocket when ClientApp.useSsl is set and a plain
 * Socket otherwise. After connect, start launches two daemon threads: run reads raw bytes, decodes
 * them as UTF8 and enqueues the text for the base class's dispatch thread, while runPing writes a
 * space every 20 seconds. Both loops act only while the state code is OPEN and end once running is
 * false. Any read, write or ping failure calls disconnect, which closes the streams, notifies the
 * listener and, through stopDispatch, clears running.
 */
package com.connection;

import com.chat.ClientApp;
import com.proxy.ProxySocket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Connection over a TCP socket, which is either plain or a TLS socket.
 */
public class SocketConnection extends ConnectionBase implements Runnable {
	
	private Socket socket = null;
	private boolean secure;
	
	private InputStream input = null;
	private OutputStream output = null;
	
	/**
	 * Shared by the reader and ping loops; stop and stopDispatch clear it to end both.
	 */
	private boolean running = true;
	
	
	static void runPingOf(SocketConnection aConnection) {
		aConnection.runPing();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void stop() {
		running = false;
		this.disconnect();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	
	public void disconnect() {
		// CLOSING is set first so that send, run and runPing, which act only on OPEN, stop using
		// the streams while they are closed.
		state.setCode(ConnectionState.CLOSING);
		
		try {
			if (output != null)
				output.close();
			
			if (input != null) 
				input.close();
			
			if (socket != null)
				socket.close();
		}
		catch (IOException ignore) {}
		
		if (listener != null)
			listener.onClosed();
		
		// stopDispatch clears the listener, so onClosed has to be delivered before this call.
		this.stopDispatch();
		
		socket = null;
		output = null;
		input = null;
		
		state.setCode(ConnectionState.CLOSED);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public ConnectionState connect(String host,int port) {
		if (socket != null)
			this.disconnect();
		
		state.setCode(ConnectionState.PENDING);
		
		try {
			if (ClientApp.useSsl) {
				socket = new ProxySocket(host,port);
				secure = true;
			}
			else {
				socket = new Socket(host, port);
				secure = false;
			}
			
			state.setCode(ConnectionState.CONNECTING);
		}
		catch (UnknownHostException ex) {
			// Unknown hosts get their own message; any other failure falls to the handler below,
			// and both paths leave socket null and state ERROR.
			notifyError("Unknown host: " + host);
			socket = null;
			state.setCode(ConnectionState.ERROR);
			return state;
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			notifyError("Unable to connect to " + host + ":" + port);
			socket = null;
			state.setCode(ConnectionState.ERROR);
			return state;
		}
		
		try {
			input = socket.getInputStream();
			output = socket.getOutputStream();
			// OPEN is set only after both streams exist, because send and both loops use them as
			// soon as they see OPEN.
			state.setCode(ConnectionState.OPEN);
		}
		catch (Throwable ex) {
			output = null;
			input = null;
			
			state.setCode(ConnectionState.ERROR);
			return state;
		}
		
		return state;
	}
	
	
	synchronized public boolean send(String aMessage) {
		// Returns false without any notice when not OPEN; a failed write or a missing stream
		// reports an error and disconnects.
		if (state.getCode() != ConnectionState.OPEN)
			return false;
		
		OutputStream out = output;
		if (out != null) {
			try {
				out.write(aMessage.getBytes(ENCODING));
				out.flush();
				return true;
			}
			catch (IOException ex) {
				ex.printStackTrace();
				notifyError("Unable to send data");
				this.disconnect();
				return false;
			}
		}
		notifyError("Unable to send data, connection closed.");
		this.disconnect();
		return false;
	}
	
	
	public void run() {
		byte[] buf = new byte[1024];
		
		while(running) {
			if (state.getCode() == ConnectionState.OPEN) {
				try {
					// read blocks until bytes arrive; -1 means the peer closed and is turned into
					// EOFException so that it reaches disconnect.
					int numRead = input.read(buf);
					if (numRead > 0) {
						enqueue(new String(buf, 0, numRead, ENCODING));
					}
					
					if (numRead == -1)
						throw new EOFException();
				}
				catch (EOFException ex) {
					System.out.println("EOF");
					this.disconnect();
				}
				catch (IOException ex) {
					ex.printStackTrace();
					this.disconnect();
				}
			}
			else {
				// Polls once a second until a connect call makes the state OPEN.
				try { Thread.sleep(1000); } catch (InterruptedException ignore) {}
			}
		}
	}
	

	// sends a single space every 20 seconds to keep the connection alive
	private void runPing() {
		while(running) {
			try {
				// Sleeps first, so the first space is sent 20 seconds after start; an interrupt
				// only cuts a wait short.
				Thread.sleep(20000);
				if (state.getCode() == ConnectionState.OPEN) {
					// Locks the same monitor as the synchronized send, so a ping byte never lands
					// inside a message.
					synchronized(SocketConnection.this) {
						output.write(' ');
						output.flush();
					}
				}
			}
			catch (IOException ex) {
				System.out.println("Ping failed:");
				ex.printStackTrace();
				this.disconnect();
			}
			catch (InterruptedException ex) {}
		}
	}
	
	
	/**
	 * Queries whether this connection runs over TLS.
	 * @return <code>true</code> if the socket is a TLS socket, <code>false</code> 
	 * if the connection is plain.
	 */
	public boolean isSecure() {
		return secure;
	}
	
	
	public void stopDispatch() {
		// Ends the reader and ping loops as well as dispatch.
		running = false;
		super.stopDispatch();
	}
	
	
	public void start() {
		// Daemon threads do not keep the JVM running once the other threads finish.
		Thread th = new Thread(this,"ContinuousConnectionThread");
		th.setDaemon(true);
		th.start();
		
		th = new Thread(new PingTask(this),"ContinuousConnectionThreadPing");
		th.setDaemon(true);
		th.start();
	}
	
	
	public SocketConnection(ConnectionListener aListener) {
		super(aListener);
	}
}
