package com.connection;

/**
 * Class which encapsulates a connection state, which is represented by an 
 * error code and a string representation.
 * This class is non-synchronized, so if one wants to verify a connection before 
 * sending data, she or he needs to handle synchronization.
 */
public class ConnectionState {
	
	public final static int ERROR = -4000;
	public final static int CLOSING = 8;
	public final static int CONNECTED = 7;
	public final static int CONNECTING = 6;
	public final static int PENDING = 3;
	public final static int LISTENING = 2;
	public final static int OPEN = 1;
	public final static int CLOSED = 0;
	
	
	private int code = CLOSED;
	
	public String toString() {
		switch(code) {
			case CLOSING:
				return "Closing";
			case CLOSED:
				return "Closed";
			case CONNECTING:
				return "Connecting";
			case CONNECTED:
				return "Connected";
			case ERROR:
				return "Error";
			case PENDING:
				return "Connection Pending";
			case LISTENING:
				return "Listening";
			case OPEN:
				return "Open";
			default:
				return "UNKNOWN State";
		}
	}
	
	
	/**
	 * Retrieves the state code.
	 * @return a state code, which is one of the static final constants defined in
	 * this class.
	 */
	public int getCode() {
		return code;
	}
	
	
	/**
	 * Sets the state code.
	 */
	public void setCode(int aCode) {
		code = aCode;
	}
	
	
	/**
	 * Creates a new instance which is initially closed.
	 */
	public ConnectionState() {
		code = CLOSED;
	}
	
	
	/**
	 * Creates a new instance with the specified code.
	 */
	public ConnectionState(int aCode) {
		code = aCode;
	}
}
