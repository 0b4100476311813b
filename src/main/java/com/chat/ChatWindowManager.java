/*
 * Routes events to per-contact chat windows and coordinates them with two waits. openWindow resets
 * the manager latch while it builds a new window, then signals it once the window is visible and
 * in the table. The lookup methods wait on that latch with a timeout of 10000 before searching, so
 * they do not see a half-registered window. Most dispatchers also wait on the window's own shown
 * latch before delivering.
 */
package com.chat;

import com.chat.ui.ChatWindow;
import com.selvarel.Latch;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

class ChatWindowManager {
	/*
	 * Keeps the open ChatWindows, indexed by
	 * user name, and dispatches incoming messages and
	 * presence updates to them.
	 */

	private Color color;

	/**
	 * Maps each user name to its ChatWindow. Keys are user names only, so two contacts with the
	 * same user name on different servers share one window.
	 */
	Hashtable windows = new Hashtable();

	/**
	 * Reset by openWindow while a window is being created and signalled once it is registered.
	 * Lookups wait on it, with a timeout of 10000.
	 */
	private Latch lock;

	/**
	 * Passes the contact to the window's onDisconnected handler. Unlike the other dispatchers, it
	 * does not wait on the window's shown latch.
	 */
	protected void updatePresence(Contact contact) {
		lock.await(10000L);
		Object winObj =
			windows.get(contact.getUsername());
		if (winObj != null) {
			ChatWindow chatWindow = (ChatWindow) winObj;
			chatWindow.onDisconnected(contact);
		}
	}

	protected void receiveMessage(Contact contact, String message) {
		lock.await(10000L);
		Object winObj =
			windows.get(contact.getUsername());
		if (winObj != null) {
			ChatWindow chatWindow = (ChatWindow) winObj;
			lockWindow(chatWindow);
			chatWindow.onMessageReceived(contact, message);
		}
	}

	protected void updateStatus(Contact contact,
	String status) {
	 lock.await(10000L);
	 ChatWindow chatWindow = (ChatWindow)
		windows.get(contact.getUsername());
	 if (chatWindow != null) {
		lockWindow(chatWindow);
		chatWindow.onStatusChanged(contact, status);
	 }
  }

	protected void appendSystemMessage(Contact contact, String str)
	{
		lock.await(10000L);
		ChatWindow chatWindow = (ChatWindow)
		windows.get(contact.getUsername());
		if (chatWindow != null) {
			lockWindow(chatWindow);
			chatWindow.appendSystemMessage(str);
		}
	}

	protected void notifyTyping(Contact contact, String message) {
		lock.await(10000L);
		ChatWindow chatWindow = (ChatWindow)
			windows.get(contact.getUsername());
		if (chatWindow != null) {
			lockWindow(chatWindow);
			chatWindow.onTyping(contact, message);
		}
	}

	/**
	 * Only drops the table entry and does not wait on the latch. The window itself is not disposed
	 * here.
	 */
	protected void closeWindow(Contact contact) {
		windows.remove(contact.getUsername());
	}

	/**
	 * Looks up each key's window and disposes it. The table is cleared only after every window has
	 * been reached.
	 */
	protected void closeAll() {
		Enumeration keys = windows.keys();
		while (keys.hasMoreElements()) {
			ChatWindow chatWindow = (ChatWindow) windows.get(keys.nextElement());
			chatWindow.dispose();
		}
		windows.clear();
	}

	protected boolean hasWindow(Contact contact) {
		lock.await(10000L);
		return windows.containsKey(contact.getUsername());
	}

	/**
	 * Waits on the window's own shown latch, with a timeout of 5000. openWindow signals that latch
	 * after setVisible and put, so events are not delivered to a window that is still being set
	 * up.
	 */
	private void lockWindow(ChatWindow chatWindow) {
		chatWindow.shown.await(5000L);
	}

	/**
	 * Short form: a narrow 300 by 300 window with the multiuser flag true.
	 */
	protected void openWindow(String sender, Contact localContact, Contact contact, int xPos, int yPos) {
 		openWindow(sender, localContact, contact, xPos, yPos, false, true);
	}

	/**
	 * If a window already exists for the user name, it is brought to the front instead of a second
	 * one being built, and the sender title is set only on new windows. In both cases the roster
	 * frame may then be hidden.
	 */
	protected void openWindow(String sender, Contact localContact, Contact contact, int xPos, int yPos, boolean wide, boolean isMultiuser) {
		ChatWindow chatWindow = (ChatWindow) windows.get(contact.getUsername());
		if (chatWindow != null) {
			chatWindow.toFront();
		} else {
			// Reset before building, so that concurrent lookups wait until the put and the signals
			// below have run.
			lock.reset();
			chatWindow = new ChatWindow(color, AppConstants.chatFont, localContact.getNickname(), contact, wide, isMultiuser);
			if (wide)
				chatWindow.setSize(400, 300);
			else
				chatWindow.setSize(300, 300);
			chatWindow.setLocation(xPos, yPos);
			chatWindow.setTitle(sender);
			chatWindow.setVisible(true);
			// Registered only after it is visible. The window's shown latch is signalled first,
			// then the manager latch.
			windows.put(contact.getUsername(), chatWindow);
			chatWindow.shown.signal();
			lock.signal();
		}
		// Hides the roster frame when closeRosterOnChat is set and there is one.
		if (ClientApp.closeRosterOnChat
			&& ClientApp.getInstance().frame != null)
			ClientApp.getInstance().frame.setVisible(false);
	}

	ChatWindowManager(Color color1) {
		lock = new Latch(true);
		color = color1;
	}
}
