package com.selvarel;

public class Latch {
	private boolean signaled;

	public boolean isSignaled() {
		return signaled;
	}

	public void await() {
		await(0);
	}

	public synchronized boolean await(long timeout) {
		if (signaled)
			return true;
		try {
			this.wait(timeout);
		} catch (InterruptedException e) {
			return false;
		}
		return signaled;
	}

	/**
	 * Forces the signalled state to false.
	 */
	public synchronized void reset() {
		signaled = false;
	}

	public synchronized void signal() {
		signaled = true;
		this.notifyAll();
	}

	public Latch(boolean p) {
		signaled = p;
	}

	public Latch() {
		this(false);
	}
}
