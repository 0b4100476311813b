package com.selvarel;

public interface ThrowableHolder {
	/**
	 * Retrieves the inner throwable 
	 */
	public Throwable getThrowable();
}
