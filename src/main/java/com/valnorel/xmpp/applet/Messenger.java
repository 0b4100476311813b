/*
 * Subclass that adds nothing to MessengerApplet, so it behaves exactly like it.
 */
package com.valnorel.xmpp.applet;

import com.chat.MessengerApplet;

public class Messenger extends MessengerApplet {


}
