/*
 * Passes password-field key presses and typed keys to LoginDialog, where Enter submits the login
 * and other characters clear the message line.
 */
package com.chat.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasswordKeyListener extends java.awt.event.KeyAdapter
{
  LoginDialog dialog;

  PasswordKeyListener(LoginDialog logindialog)
  {
    dialog = logindialog;
  }

  @Override
  public void keyPressed(KeyEvent keyevent)
  {
    dialog.passwordKeyPressed(keyevent);
  }

  @Override
  public void keyTyped(KeyEvent keyevent)
  {
    dialog.passwordKeyTyped(keyevent);
  }
}
