package com.chat;

import java.awt.Font;

class AppConstants {
	/**
	 * The font of the chat windows.
	 */
	static Font chatFont = new Font("Dialog", Font.PLAIN, 12);
}
