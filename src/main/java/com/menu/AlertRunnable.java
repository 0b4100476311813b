/*
 * Hands the given alert's message loop to a worker thread through run.
 */
package com.menu;

class AlertRunnable implements Runnable
{
	private final CornerAlert owner;

	public void run( )
	{
		CornerAlert.runMessages(owner);
	}
	
	AlertRunnable(CornerAlert owner)
	{
		this.owner = owner;
	}
}
