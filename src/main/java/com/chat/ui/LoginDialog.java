/*
 * Dialog that asks for a username and password, with a remember-password checkbox and a red
 * message line. Enter in either field, or the Login button, runs submitLogin. That method rejects
 * blank trimmed input with a message; otherwise it disposes the dialog and passes the values to a
 * LoginTask on a new thread. Typing any other character blanks the message line. The constructor
 * creates every component before buildLayout wires and places them, and then shows the caller's
 * message or a single space.
 */
package com.chat.ui;

import java.awt.GridBagConstraints;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

public class LoginDialog extends Dialog
{
  public Checkbox rememberCheckbox;
  Label errorLabel;
  GridBagLayout buttonLayout;
  GridBagLayout rootLayout;
  public TextField passwordField;
  Label passwordLabel;
  public TextField usernameField;
  Label usernameLabel;
  GridBagLayout formLayout;
  Button loginButton;
  Panel buttonPanel;
  Panel formPanel;
  /**
   * Created at declaration, so it exists before the constructor body creates the other components.
   */
  Panel rootPanel = new Panel();

  void passwordKeyPressed(KeyEvent keyevent)
  {
    if (keyevent.getKeyCode() == KeyEvent.VK_ENTER)
      submitLogin();
  }

  void usernameKeyPressed(KeyEvent keyevent)
  {
    if (keyevent.getKeyCode() == KeyEvent.VK_ENTER)
      submitLogin();
  }

  void passwordKeyTyped(KeyEvent keyevent)
  {
    // typed events carry no key code, so Enter is recognised by its character
    if (keyevent.getKeyChar() != '\n')
      errorLabel.setText(" ");
  }

  void usernameKeyTyped(KeyEvent keyevent)
  {
    // Enter is skipped because its pressed event, which comes before the typed event, has already
    // run submitLogin; clearing the line here would erase the validation message just shown.
    if (keyevent.getKeyChar() != '\n')
      errorLabel.setText(" ");
  }

  /**
   * Both fields are trimmed, so " bob " logs in as "bob" and a password made only of spaces is
   * rejected. The username is checked first, so when both are empty only its message appears.
   * Logon runs on a new thread, not on the calling event thread, after the dialog is disposed.
   */
  private void submitLogin()
  {
    String username = usernameField.getText().trim();
    if (username.length() == 0)
    {
      errorLabel.setText("Please enter your username");
      return;
    }
    String password = passwordField.getText().trim();
    if (password.length() == 0)
    {
      errorLabel.setText("Please enter your password");
      return;
    }

    boolean remember = rememberCheckbox.getState();
    dispose();
    Thread thread = new Thread(new LoginTask(username, password, remember));
    thread.start();
  }

  void onLoginClicked(ActionEvent actionevent)
  {
    submitLogin();
  }

  void closeDialog()
  {
    dispose();
  }

  @Override
  protected void processWindowEvent(WindowEvent windowevent)
  {
    // This method is called because the constructor enables WINDOW_EVENT_MASK. Closing disposes
    // the dialog, and super still sends the event to any registered window listeners.
    if (windowevent.getID() == WindowEvent.WINDOW_CLOSING)
      closeDialog();
    super.processWindowEvent(windowevent);
  }

  private void buildLayout()
    throws Exception
  {
    rootPanel.setLayout(rootLayout);
    loginButton.setActionCommand("buttonOK");
    loginButton.setFont(new Font("SansSerif", Font.BOLD, 14));
    loginButton.setLabel("Login");
    loginButton.addActionListener(new LoginButtonListener(this));
    formPanel.setLayout(formLayout);
    usernameLabel.setText("Username");
    usernameField.setText("");
    usernameField.addKeyListener(new UsernameKeyListener(this));
    passwordLabel.setText("Password");
    passwordField.setEchoChar('*');
    passwordField.setText("");
    passwordField.addKeyListener(new PasswordKeyListener(this));
    buttonPanel.setLayout(buttonLayout);
    errorLabel.setAlignment(Label.CENTER);
    errorLabel.setForeground(Color.red);
    // This placeholder is replaced in the constructor once the layout is built.
    errorLabel.setText("label3");
    rememberCheckbox.setLabel("remember my password");

    // Form rows: username 0, password 1, the checkbox at 2 under the password field, and the error
    // line at 3 across both columns. The button's internal padding adds 30 pixels to its minimum
    // width and 5 to its minimum height.
    rootPanel.add(formPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 20, 0, 20), 0, 0));
    rootPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    buttonPanel.add(loginButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 30, 5));
    formPanel.add(usernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
    formPanel.add(usernameField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 20, 0), 0, 0));
    formPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    formPanel.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
    formPanel.add(errorLabel, new GridBagConstraints(0, 3, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    formPanel.add(rememberCheckbox, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  public LoginDialog(Frame frame, String title, boolean modal, String message)
  {
    super(frame, title, modal);
    formPanel = new Panel();
    buttonPanel = new Panel();
    loginButton = new Button();
    formLayout = new GridBagLayout();
    usernameLabel = new Label();
    usernameField = new TextField();
    passwordLabel = new Label();
    passwordField = new TextField();
    rootLayout = new GridBagLayout();
    buttonLayout = new GridBagLayout();
    errorLabel = new Label();
    rememberCheckbox = new Checkbox();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // If building throws, the exception is printed and the dialog keeps whatever was added up to
    // that point.
    try
    {
      buildLayout();
      add(rootPanel);
      if (message == null)
        errorLabel.setText(" ");
      else
        errorLabel.setText(message);
      pack();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
