/*
 * Shows queued text messages one at a time in a small window that slides up near the bottom-right
 * screen corner, stays for a while, then hides. postMessage and activate put items on a queue. A
 * daemon worker thread, started in the constructor, runs processMessages through AlertRunnable and
 * takes each item in turn. For each string it calls showMessage, so the slide and the pauses run
 * on that worker thread and not on the caller's.
 */
package com.menu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import queue.MessageQueue;

// Alert that floats up in the screen corner to catch attention;
// the message disappears after a while.

public class CornerAlert extends Window
{
	private MessageQueue messages = new MessageQueue();
	private Thread thread;

	private int height;
	private int width;

	private int targetY;
	private int baseY;
	private int x;

	private WrappedTextCanvas messageLabel;
	private Frame frame;

	static void runMessages(CornerAlert alert)
	{
		alert.processMessages();
	}

	private void showMessage(String s)
	{
		messageLabel.setText(s);
		int y;
		// Moves up 10 px every 150 ms while y stays above targetY; with height 60 the window stops
		// at baseY-50 after six steps, and with height 0 or less it is never made visible.
		for (y=baseY;y>(targetY);y-=10)
		{
			this.setBounds(x,y,width,height);
			if (y == baseY)
			{
				setVisible(true);
				toFront();
			}

			try
			{
				Thread.sleep(150);
			}
			catch(InterruptedException e)
			{;}
			
		}

		try
		{
			Thread.sleep(2500);
		}
		catch(InterruptedException e)
		{;}

		setVisible(false);
	}

	private void processMessages()
	{
		while(true)
		{
			Object message = null;
			try
			{
				message = messages.take();
			}
			catch(InterruptedException e)
			{
				break;
			}

			// Anything other than a String ends the message loop.
			if ( !(message instanceof String))
				break;

			showMessage((String)message);
		}
	}

	public void activate()
	{
		// Queues the window itself, which is not a String, so the worker's loop ends when it
		// reaches this item and later messages are not shown.
		messages.put(this);
	}

	public void postMessage(String message)
	{
		messages.put(message);
	}

	public void setFont(Font font)
	{
		messageLabel.setFont(font);
	}

	public Frame getFrame()
	{
		return frame;
	}

	public CornerAlert(Frame f, int width, int height, int marginx, int marginy)
	{
		super(f);
		frame = f;
		Toolkit toolkit = getToolkit();
		Dimension screen = toolkit.getScreenSize();

		// Determine the window's start and end positions for the slide-in animation.

		this.width = width;
		this.height = height;

		// Example: a 1024x768 screen, width 200, height 60 and margins 10 and 40 give x 814, baseY
		// 728 and targetY 668.
		x = screen.width - marginx - width;
		baseY = screen.height - marginy;
		this.targetY = baseY - height;

		messageLabel = new WrappedTextCanvas("",0.5f,0.5f);
		add( messageLabel, BorderLayout.CENTER);

		// Started last, after the label exists, because the worker may call showMessage at once;
		// as a daemon thread it does not keep the JVM running.
		thread = new Thread(new AlertRunnable(this),"CornerAlertThread_"+Long.toHexString(System.currentTimeMillis()));
		thread.setDaemon(true);
		thread.start();
	}
}
