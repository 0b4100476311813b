/*
 * Passes "Change password..." button presses to the settings dialog's onPasswordClick handler.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordListener 
		implements ActionListener
{
	SettingsDialog dialog;

	PasswordListener(SettingsDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.onPasswordClick(e);
	}

}
