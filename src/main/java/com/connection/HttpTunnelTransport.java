package com.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Carries the XMPP byte stream over HTTP requests to a tunnel gateway, for networks where the
 * direct connection to the server is blocked. The gateway holds the TCP connection to the server.
 * <pre>
 * POST gateway/open?host=H&amp;port=P   200, body: the session id (502: the gateway could not connect)
 * POST gateway/send?id=S  body: UTF-8 data for the server   200 (404: no such session)
 * GET  gateway/poll?id=S   200, body: what the server sent since the last poll, empty after
 *                          10 s without data (404: the server closed the session)
 * POST gateway/close?id=S  200
 * </pre>
 */
public class HttpTunnelTransport extends ConnectionBase implements Runnable {
	
	private final URL gateway;
	private String session = null;
	private boolean running = true;
	
	
	private byte[] request(String method, String query, byte[] body) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(gateway, query).openConnection();
		http.setRequestMethod(method);
		http.setReadTimeout(30000);
		if (body != null) {
			http.setDoOutput(true);
			OutputStream out = http.getOutputStream();
			out.write(body);
			out.close();
		}
		if (http.getResponseCode() != 200)
			throw new IOException("Tunnel gateway answered " + http.getResponseCode());
		InputStream in = http.getInputStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public ConnectionState connect(String host, int port) {
		if (session != null)
			this.disconnect();
		
		state.setCode(ConnectionState.PENDING);
		try {
			byte[] id = request("POST", "open?host=" + URLEncoder.encode(host, ENCODING) + "&port=" + port, new byte[0]);
			session = new String(id, ENCODING);
			state.setCode(ConnectionState.OPEN);
		}
		catch (IOException ex) {
			System.out.println("Unable to connect to " + host + ":" + port + " through " + gateway + ": " + ex.getMessage());
			state.setCode(ConnectionState.ERROR);
		}
		return state;
	}
	
	
	synchronized public boolean send(String aMessage) {
		if (state.getCode() != ConnectionState.OPEN)
			return false;
		try {
			request("POST", "send?id=" + session, aMessage.getBytes(ENCODING));
			return true;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			notifyError("Unable to send data");
			this.disconnect();
			return false;
		}
	}
	
	
	/**
	 * Polls the gateway for what the server sent until the session ends.
	 */
	public void run() {
		String id = session;
		while (running) {
			try {
				byte[] data = request("GET", "poll?id=" + id, null);
				if (data.length > 0)
					enqueue(new String(data, ENCODING));
			}
			catch (IOException ex) {
				if (running) {
					System.out.println("Tunnel closed: " + ex.getMessage());
					this.disconnect();
				}
			}
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void disconnect() {
		state.setCode(ConnectionState.CLOSING);
		running = false;
		String id = session;
		session = null;
		if (id != null) {
			try { request("POST", "close?id=" + id, new byte[0]); }
			catch (IOException ignore) {}
		}
		
		if (listener != null)
			listener.onClosed();
		
		this.stopDispatch();
		state.setCode(ConnectionState.CLOSED);
	}
	
	
	public void stop() {
		this.disconnect();
	}
	
	
	/**
	 * The tunnel counts as a secure connection when the gateway is reached over HTTPS.
	 */
	public boolean isSecure() {
		return gateway.getProtocol().equalsIgnoreCase("https");
	}
	
	
	public void start() {
		Thread th = new Thread(this, "TunnelPollThread");
		th.setDaemon(true);
		th.start();
	}
	
	
	public HttpTunnelTransport(ConnectionListener aListener, URL gateway) {
		super(aListener);
		this.gateway = gateway;
	}
}
