/*
 * Passes each action from the login button to the dialog's onLoginClicked, which runs the same
 * submit as pressing Enter.
 */
package com.chat.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginButtonListener
  implements ActionListener
{
  LoginDialog dialog;

  @Override
  public void actionPerformed(ActionEvent actionevent)
  {
    dialog.onLoginClicked(actionevent);
  }

  LoginButtonListener(LoginDialog logindialog)
  {
    dialog = logindialog;
  }
}
