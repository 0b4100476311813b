/*
 * AWT dialog with two option checkboxes, a "Change password..." button and OK/Cancel buttons, each
 * button wired through its own listener class to a handler here. OK passes the dialog to
 * ClientApp.applyOptions, then hides and disposes it. Cancel and the window's close box only close
 * it. The password button's visibility follows ClientApp.changePasswordAllowed, and the
 * close-roster checkbox is hidden in roster display mode.
 */
package com.chat;


import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

public class SettingsDialog extends Dialog 
{
	BorderLayout borderLayout = new BorderLayout();
	Panel optionsPanel = new Panel();
	Panel buttonPanel = new Panel();
	Button cancelButton = new Button();
	Button okButton = new Button();
	Checkbox showAlertBox = new Checkbox();
	Checkbox closeRosterBox = new Checkbox();
	GridBagLayout gridLayout = new GridBagLayout();
	Button passwordButton = new Button();
	Panel contentPanel = new Panel();
	
	void onPasswordClick(ActionEvent e)
	{
		ClientApp.getInstance().showChangePassword(null);
	}

	void onCancel(ActionEvent e)
	{
		this.setVisible(false);
		this.dispose();
	}

	void onOk(ActionEvent e)
	{
		// Options are applied while the dialog's components still exist, before it is disposed.
		ClientApp.getInstance().applyOptions(this);
		this.setVisible(false);
		this.dispose();
	}

	void closeDialog()
	{
		this.dispose();
	}

	public SettingsDialog(Frame parent)
	{
		this(parent, "", false);
	}

	public SettingsDialog(Frame parent, String title)
	{
		this(parent, title, false);
	}

	public SettingsDialog(Frame parent, boolean modal)
	{
		this(parent, "", modal);
	}

	public SettingsDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		// Enabling window events routes them to processWindowEvent without a separate listener.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		try
		{
			buildUi();
			// Set after buildUi, so the button has its label and listener before its visibility is
			// decided.
			passwordButton.setVisible(ClientApp.getInstance().changePasswordAllowed);
			
			//Pack must be called after all components have been added
			this.add(contentPanel);
			this.pack();
		}
		catch (Exception ex)
		{
			// Any failure is printed and the constructor still returns, leaving a dialog that may
			// be only partly built.
			ex.printStackTrace();
		}
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// The close box disposes without applying options; the super call keeps the default window
		// event processing.
		if (e.getID()==WindowEvent.WINDOW_CLOSING)
			closeDialog();

		super.processWindowEvent(e);
	}

	private void buildUi() throws Exception
	{
		contentPanel.setLayout(borderLayout);
		cancelButton.setLabel("Cancel");
		cancelButton.addActionListener(new CancelListener(this));
		okButton.setLabel("Ok");
		okButton.addActionListener(new OkListener(this));
		showAlertBox.setLabel("Show alert when users get online");
		closeRosterBox.setLabel("Close roster when launching chat");
		optionsPanel.setLayout(gridLayout);
		passwordButton.setLabel("Change password...");
		passwordButton.addActionListener(new PasswordListener(this));
		contentPanel.add(optionsPanel, BorderLayout.CENTER);
		// Rows 0 to 2 in column 0 with 10-pixel insets; the checkboxes fill horizontally, while
		// the password button keeps its size and is centered.
		optionsPanel.add(showAlertBox, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,10,10,10),0,0));
		optionsPanel.add(closeRosterBox, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,10,10,10),0,0));
		optionsPanel.add(passwordButton, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(10,10,10,10),0,0));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);
		
		// displayMode is static, so this reads the current mode shared by the applet class.
		if(ClientApp.getApplet().displayMode == MessengerApplet.DISPLAY_ROSTER) {
		    closeRosterBox.setVisible(false);
		}
	}
}
