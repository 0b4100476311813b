/*
 * Routes OK button presses to the settings dialog's onOk, which applies options, then closes.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener 
		implements ActionListener
{
	SettingsDialog dialog;

	OkListener(SettingsDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.onOk(e);
	}

}
