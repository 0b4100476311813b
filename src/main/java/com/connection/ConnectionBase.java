package com.connection;

import messaging.MessageQueue;

/**
 * Abstract parent for connection classes, provides some common functionality such as buffering of incoming data and  dispatching
 * it to a listener.
 */
public abstract class ConnectionBase {
	
	protected final static String ENCODING = "UTF8";
	
	protected ConnectionListener listener = null;
	
	protected ConnectionState state = new ConnectionState(ConnectionState.CLOSED);
	
	private Thread dispatchThread;
	private MessageQueue queue;
	
	final static MessageQueue queueOf(ConnectionBase aBase) {
		return aBase.queue;
	}
	
	
	/**
	 * controls the thread's execution
	 */
	public abstract void stop();
	
	protected void notifyError(String aMsg) {
		if (listener != null)
			listener.showStatus(aMsg);
	}
	
	
	protected void enqueue(String aMessage) {
		queue.enqueue(aMessage);
	}
	
	
	/**
	 * This method closes this connection.
	 * Disconnects from the server specified through the previous call to <code>connect</code>.
	 * All streams associated with this object will be closed and disconnected.
	 */
	public abstract void disconnect();
	
	
	/**
	 * This method connects to the specified host and port.
	 * If already connected, calling this method will disconnect first.
	 * @return a <code>ConnectionState</code> object that represents the connection state.
	 */
	public abstract ConnectionState connect(String aHost,int aPort);
	
	
	public abstract boolean send(String aMessage);
	
	
	public abstract boolean isSecure();
	
	
	public void stopDispatch() {
		this.listener = null;
		try { this.dispatchThread.interrupt(); }
		catch (Throwable ignore) {System.out.println("thread interrupt failed");}
	}
	
	
	/**
	 * Creates a new instance of an object which encapsulates some kind of connection.
	 * The constructor creates a thread that will handle dispatching to the specified 
	 * listener.
	 * @param aListener the listener which is notified when bytes are received, 
	 * this may be <code>null</code>
	 * @see ConnectionListener
	 */
	public ConnectionBase(ConnectionListener aListener) {
		listener = aListener;
		queue = new MessageQueue();
		
		this.dispatchThread = new Thread(new DispatchTask(this),"DispatchThread" + System.currentTimeMillis());
		this.dispatchThread.setDaemon(true);
		this.dispatchThread.start();
	}

	
	public abstract void start();
}
