package com.connection;

/**
 * Takes messages from the owner's queue and passes them to its listener
 * until the listener is cleared.
 */
class DispatchTask implements Runnable {
	
	private final ConnectionBase owner;
	
	public void run() {
		for (;;) {
			try {
				String msg = (String)ConnectionBase.queueOf(owner).dequeue();
				if (owner.listener == null)
					return;
				owner.listener.onData(msg);
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
			if (owner.listener == null)
				return;
		}
	}
	
	
	DispatchTask(ConnectionBase aOwner) {
		super();
		this.owner = aOwner;
	}
		
}
