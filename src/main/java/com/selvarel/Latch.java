package com.selvarel;

public class Latch {
	private volatile boolean signaled;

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
			// An untimed wait ends only on the signal, not on a spurious wakeup.
			do this.wait(timeout); while (!signaled && timeout == 0);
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
