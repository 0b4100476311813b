/*
 * Forwards Cancel button presses to the owning settings dialog's onCancel handler.
 */
package com.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener 
		implements ActionListener
{
	SettingsDialog dialog;

	CancelListener(SettingsDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.onCancel(e);
	}

}
