/*
 * Passes username-field key presses and typed keys to LoginDialog, where Enter submits the login
 * and other characters clear the message line.
 */
package com.chat.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UsernameKeyListener extends java.awt.event.KeyAdapter
{
  LoginDialog dialog;

  UsernameKeyListener(LoginDialog logindialog)
  {
    dialog = logindialog;
  }

  @Override
  public void keyPressed(KeyEvent keyevent)
  {
    dialog.usernameKeyPressed(keyevent);
  }

  @Override
  public void keyTyped(KeyEvent keyevent)
  {
    dialog.usernameKeyTyped(keyevent);
  }
}
