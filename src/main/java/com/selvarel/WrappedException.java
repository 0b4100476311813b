/*
 * Unchecked exception that wraps another throwable and forwards its message, string form and stack
 * trace printing to it, so it reports as the inner throwable.
 */
package com.selvarel;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WrappedException extends RuntimeException implements ThrowableHolder {

	private Throwable cause;
	
	public Throwable getThrowable() {
		return cause;
	}
	
	public void printStackTrace(PrintWriter aOut) {
		cause.printStackTrace(aOut);
	}
	
	public void printStackTrace(PrintStream aOut) {
		cause.printStackTrace(aOut);
	}
	
	public void printStackTrace() {
		cause.printStackTrace();
	}
	
	public String toString() {
		return cause.toString();
	}
	
	public String getLocalizedMessage() {
		return cause.getLocalizedMessage();
	}
	
	public String getMessage() {
		return cause.getMessage();
	}
	
	/**
	 * A null aCause makes the forwarding methods throw NullPointerException.
	 */
	public WrappedException(Throwable aCause) {
		super();		
		cause = aCause;
	}
}
