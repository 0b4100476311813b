/*
 * Runnable that carries the credentials and the remember choice from the login dialog to
 * ClientApp.logon on whichever thread runs it.
 */
package com.chat.ui;

import com.chat.ClientApp;

class LoginTask implements Runnable
{
  private final String username;
  private final boolean remember;
  private final String password;

  public void run()
  {
    ClientApp.getInstance().logon(username, password, remember);
  }

  LoginTask(String username, String password, boolean remember)
  {
    this.username = username;
    this.password = password;
    this.remember = remember;
  }
}
