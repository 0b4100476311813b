package com.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket whose streams run over TLS. The handshake happens in the constructor, so a server that
 * cannot be trusted shows as a failed connect. Trust comes from the JVM's truststore.
 */
public class ProxySocket extends Socket {
	private final SSLSocket socket;

	public ProxySocket(String host, int port) throws IOException {
		socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
		socket.startHandshake();
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public synchronized void close() throws IOException {
		socket.close();
	}
}
