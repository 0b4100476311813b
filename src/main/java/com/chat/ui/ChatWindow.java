/*
 * A chat frame for one peer contact, or in user-list mode a room whose members are kept in a side
 * list sorted without regard to case. Received text is escaped, its smiley codes become image tags
 * and its links become anchors, and the result is appended as HTML to the transcript pane. Text
 * typed in the input pane is echoed locally and sent through the shared ClientApp. Window events
 * keep inBackground current, and updateFlashing runs a daemon thread with a TitleFlasher and
 * signals the notifier latch only while that flag is set. The extendedUI flag decides whether the
 * smiley row, input row and typing label are built.
 */
package com.chat.ui;

import com.chat.ClientApp;
import com.mirono.HtmlPanel;
import com.widget.BorderPanel;
import com.widget.ImageLabelButton;
import com.widget.SelectableButton;
import java.awt.GridBagConstraints;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

public class ChatWindow extends Frame
  implements WindowListener, KeyListener, ActionListener
{
  /**
   * True after the window is iconified or deactivated and false after it is activated, opened or
   * deiconified; updateFlashing starts flashing only while this is true.
   */
  private boolean inBackground;
  com.selvarel.Latch notifier;
  Thread flashThread;
  private boolean closing;
  Label typingLabel;
  private String linkPrefixes[];
  /**
   * Shared by every window and keyed by image path, so an image loaded by one window is reused by
   * later ones.
   */
  public static Hashtable imageCache;
  /**
   * Each row holds the code matched in received text, the code matched in sent text, and the image
   * path; the static block derives the two replacement tables from it.
   */
  private static String smileys[][];
  private static String escapeTable[][];
  private static String outgoingSmileys[][];
  private static String incomingSmileys[][];
  Panel panel;
  private static com.widget.ImageLoader imageLoader;
  private static final String localColor = "0000CC";
  private static final String remoteColor = "FF0000";
  private static final String systemColor = "339933";
  private static final String blackColor = "000000";
  public com.selvarel.Latch shown;
  private boolean userListMode;
  /**
   * Read and written through the static accessors below; sendMessage clears it after each send.
   */
  private boolean typingNotified;
  public Font font;
  public Color color;
  public com.xml.XmlEntityCodec history;
  protected static String lineSeparator;
  protected static int defaultTimeout = 10000;
  public boolean connected;
  public com.chat.Contact peer;
  private com.chat.Contact self;
  private int flashCount;
  private boolean iconified;
  private List userList;
  com.mirono.HtmlPanel inputPane;
  com.mirono.HtmlPanel transcriptPane;
  private static java.text.DateFormat dateTimeFormat;
  private static java.text.DateFormat timeFormat;

  /**
   * These static accessors let other classes in the package read this window's private state and
   * call its private actions.
   */
  static boolean isClosing(ChatWindow chatwindow)
  {
    return chatwindow.closing;
  }

  /**
   * Returns the value it assigns, so a caller can set the flag and test it in one expression.
   */
  static boolean setTypingNotified(ChatWindow chatwindow, boolean notified)
  {
    return (chatwindow.typingNotified = notified);
  }

  static boolean isUserListMode(ChatWindow chatwindow)
  {
    return chatwindow.userListMode;
  }

  static boolean isTypingNotified(ChatWindow chatwindow)
  {
    return chatwindow.typingNotified;
  }

  static void triggerSend(ChatWindow chatwindow)
  {
    chatwindow.sendMessage();
  }

  static void sendCommandFrom(ChatWindow chatwindow, String command)
  {
    chatwindow.sendCommand(command);
  }

  private void setInBackground(boolean background)
  {
    inBackground = background;
  }

  /**
   * The first call that needs flashing creates the thread, and each such call signals notifier.
   * Any other call resets notifier and interrupts the thread if one exists. Every appended message
   * requests flashing, but it takes effect only while inBackground is true, so messages in an
   * active window leave the title alone.
   */
  public void updateFlashing(boolean flash)
  {
    if (flash && inBackground)
    {
      if (flashThread == null)
      {
        flashThread = new Thread(new TitleFlasher(this), "Flashing "+self.toString());
        // A daemon thread never keeps the JVM running after the other threads end.
        flashThread.setDaemon(true);
        flashThread.start();
      }
      notifier.signal();
    }
    else
    {
      notifier.reset();
      if (flashThread != null)
      {
        try
        {
          flashThread.interrupt();
        }
        catch (Throwable t)
        {
          System.out.println("thread interrupt failed");
        }
      }
    }
  }

  /**
   * Adds or removes a leading '*' so the label is starred exactly when requested. For example,
   * "Send" with true becomes "*Send", and a second call with true leaves it unchanged. The label
   * must not be empty, since charAt(0) throws on an empty string.
   */
  void setButtonStarred(Button button, boolean starred)
  {
    if (starred && !isStarred(button) || (!starred && isStarred(button)))
    {
      toggleStar(button);
    }
  }

  boolean isStarred(Button button)
  {
    String label = button.getLabel();
    return label.charAt(0) == '*';
  }

  void toggleStar(Button button)
  {
    String label = button.getLabel();
    String newLabel;
    if (label.charAt(0) == '*')
    {
      newLabel = label.substring(1);
    }
    else
    {
      newLabel = "*"+label;
    }
    button.setLabel(newLabel);
  }

  /**
   * Turns smiley codes and newlines in the command into image and BR markup before it goes to
   * client.copyText.
   */
  private void sendCommand(String command)
  {
    command = HtmlPanel.replaceEntities(command, incomingSmileys, false);
    client.copyText(command);
  }

  /**
   * Raises each dimension below 200 pixels to 200 on its own, so a 150x400 window becomes 200x400,
   * and then clears both HTML panes. inputPane is null when the window was built without
   * extendedUI.
   */
  public void enforceMinimumSize(ComponentEvent componentevent)
  {
    // keep the window from getting too small
    if (getSize().width < 200)
      setSize(200, getSize().height);
    if (getSize().height < 200)
      setSize(getSize().width, 200);
    if (inputPane != null)
      inputPane.clear();
    transcriptPane.clear();
  }

  private void clearIconified(WindowEvent windowevent)
  {
    iconified = false;
    flashCount = 0;
  }

  private void markIconified(WindowEvent windowevent)
  {
    iconified = true;
  }

  /**
   * The local echo gets its smileys replaced inside appendPeerMessage. The text sent to peer is
   * converted here with the outgoing table, which also turns newlines into BR tags.
   */
  private void sendMessage()
  {
    String text = inputPane.getText();
    inputPane.resetView();
    if (!userListMode)
      appendPeerMessage(self, text, true);
    text = HtmlPanel.replaceEntities(text, outgoingSmileys, false);
    client.sendMessage(peer, text);
    inputPane.requestFocus();
    typingNotified = false;
  }

  /**
   * Iconifying or deactivating marks the window as background. Activating, opening or deiconifying
   * stops any flashing and clears that mark.
   */
  @Override
  public void windowIconified(WindowEvent windowevent)
  {
    setInBackground(true);
    if (windowevent.getSource() == this)
      markIconified(windowevent);
  }

  @Override
  public void windowDeiconified(WindowEvent windowevent)
  {
    updateFlashing(false);
    setInBackground(false);
    if (windowevent.getSource() == this)
      clearIconified(windowevent);
  }

  @Override
  public void windowClosing(WindowEvent windowevent)
  {
    // closing is set before notifier is signalled, so anything woken by the signal that checks
    // isClosing already sees true.
    closing = true;
    notifier.signal();
    client.removeContact(peer);
    setVisible(false);
    dispose();
  }

  @Override
  public void windowOpened(WindowEvent windowevent)
  {
    updateFlashing(false);
    setInBackground(false);
    if (inputPane != null) inputPane.requestFocus();
  }

  @Override
  public void windowDeactivated(WindowEvent windowevent)
  {
    setInBackground(true);
  }

  @Override
  public void windowClosed(WindowEvent windowevent)
  {
  }

  @Override
  public void windowActivated(WindowEvent windowevent)
  {
    updateFlashing(false);
    setInBackground(false);
    if (inputPane != null) inputPane.requestFocus();
  }

  /**
   * In user-list mode the status text is ignored and the contact's resource is inserted into
   * userList, skipping an entry that matches without regard to case. Otherwise the change is
   * reported as an escaped system line.
   */
  public void onStatusChanged(com.chat.Contact contact, String status)
  {
    if (userListMode)
    {
       String resource = contact.getResource();
       int count = userList.getItemCount();
       int index = 0;
       int comparison = 0;
       String lowerResource = resource.toLowerCase();
       // A linear scan stops at the first entry that sorts after the resource. For example, with
       // "alice" and "Carol" listed, "Bob" sorts after "alice" and before "carol", so it is added
       // at index 1; if no entry sorts after it, it is appended at count. Only this method adds to
       // the private list and onDisconnected only removes from it, so the list stays sorted.
       while (index < count) 
       {
          comparison = lowerResource.compareTo(userList.getItem(index).toLowerCase());
          if (comparison < 0)
             break; // new item will be inserted here
          else if (comparison == 0)
          {
             return; // user exists, ignore status change
          }
          index++;
       }
       userList.add(resource, index);
    } else
    appendSystemMessage(escapeText(contact.getNickname() + 
			   " has changed status to " + status));
  }

  public void onDisconnected(com.chat.Contact contact)
  {
    if (userListMode)
    {
       String resource = contact.getResource();
       // Matched ignoring case, as onStatusChanged lists it; a resource that is not listed is
       // ignored.
       for (int i = 0; i < userList.getItemCount(); i++)
       {
          if (userList.getItem(i).equalsIgnoreCase(resource))
          {
             userList.remove(i);
             break;
          }
       }
    }
    else appendSystemMessage(escapeText(contact.getNickname() + " is now disconnected"));
  }

  private static String escapeText(String text)
  {
    return HtmlPanel.replaceEntities(text, escapeTable, true);
  }

  /**
   * Both parameters are ignored: the label always names this window's peer, and appendPeerMessage
   * clears it when a message is shown.
   */
  public void onTyping(com.chat.Contact contact, String text)
  {
    if (!userListMode && typingLabel != null)
      typingLabel.setText(peer.getNickname() + " is typing a message");
  }

  /**
   * Smiley codes become images first, then e-mail addresses and then URLs with the linkPrefixes
   * starts become links. A timestamped line is prefixed with the short time and ends with a break,
   * while an untimestamped one gets no break. The inline green is the same value as systemColor.
   */
  public void appendMessage(String text, boolean timestamped)
  {
    text = HtmlPanel.replaceEntities(text, incomingSmileys, true);
    text = HtmlPanel.linkifyEmails(text);
    text = HtmlPanel.linkifyUrls(text, linkPrefixes);

    if (timestamped)
      text = "[" + timeFormat.format(new Date()) + "] " + text + "<br>";
    transcriptPane.appendHtml("<font color=#339933>" + text + "</font>");
    updateFlashing(true);
  }

  public void appendSystemMessage(String text)
  {
    // Lines are timestamped only when inputPane is null, which is the case when the window was
    // built without extendedUI.
    appendMessage(text, inputPane == null);
  }

  /**
   * A contact with an empty username is shown as a system line. Otherwise the label is the
   * resource in user-list mode or the nickname otherwise; it is HTML-escaped and drawn in bold in
   * colorFor's colour before the message body.
   */
  private void appendPeerMessage(com.chat.Contact contact, String text, boolean replaceSmileys)
  {
    if (contact.getUsername().length() == 0)
      appendSystemMessage(text);
    else
    {
      String name;
      if (userListMode) name = contact.getResource();
      else name = contact.getNickname();
      if (replaceSmileys)
         text = HtmlPanel.replaceEntities(text, incomingSmileys, true);
      text = HtmlPanel.linkifyEmails(text);
      text = HtmlPanel.linkifyUrls(text, linkPrefixes);
      String html = "<font color=#"+colorFor(contact)+"><b>"+escapeText(name+": ")+"</b></font>"+text;
      transcriptPane.appendHtml(html);
    }

    // Any shown message, including the local echo, clears the typing notice.
    if (!userListMode && typingLabel != null) typingLabel.setText("");
    updateFlashing(true);
  }

  public void onMessageReceived(com.chat.Contact contact, String text)
  {
    // Escaping runs before smiley replacement so the inserted IMG tags survive. This is why the
    // table matches "B&gt;": "B>" is escaped to "B&gt;" first.
    text = HtmlPanel.replaceEntities(text, escapeTable, true);
    appendPeerMessage(contact, text, true);
  }

  public void actionPerformed(ActionEvent actionevent)
  {
    if (actionevent.getActionCommand().equals("Send"))
      sendMessage();
  }

  @Override
  public void keyTyped(KeyEvent keyevent)
  {
  }

  @Override
  public void keyPressed(KeyEvent keyevent)
  {
    // Only Enter without Ctrl sends, so Ctrl+Enter does not send.
    if (keyevent.getKeyCode() == KeyEvent.VK_ENTER && (keyevent.getModifiers() & KeyEvent.CTRL_MASK) == 0)
    {
      sendMessage();
    }
  }

  @Override
  public void keyReleased(KeyEvent keyevent)
  {
  }

  static
  {
    lineSeparator = System.getProperty("line.separator");
    imageLoader = new com.widget.ImageLoader();
    // The image path in the third column is also the imageCache key for that smiley's button.
    smileys = (new String[][] {
      { ":)", ":)", "icons/smile.gif" }, { ":(", ":(", "icons/sad.gif" }, { ";)", ";)", "icons/blink.gif" }, { ":D", ":D", "icons/bigsmile.gif" }, { "B&gt;", "B&gt;", "icons/evil.gif" }, { 
      ":O", ":O", "icons/awe.gif" }, { ":|", ":|", "icons/unimpressed.gif" }, { "B|", "B|", "icons/cool.gif" }, { "(T)", "(T)", "icons/telephone.gif" }, { ":BRB", ":BRB", "icons/brb.gif" }
    });
    imageCache = new Hashtable();
    // Each derived table gets one extra final row that maps a newline to a BR tag; with the ten
    // smileys each table holds eleven rows.
    int i = smileys.length;
    incomingSmileys = new String[i + 1][];
    outgoingSmileys = new String[i + 1][];
    for (int j = 0; j < i; j++)
    {
      incomingSmileys[j] = (new String[] { smileys[j][0], "<IMG SRC=\"" + smileys[j][2] + "\">" });
      outgoingSmileys[j] = (new String[] { smileys[j][1], "<IMG SRC=\"" + smileys[j][2] + "\">" });
    }
    incomingSmileys[i] = (new String[] { "\n", "<BR>" });
    outgoingSmileys[i] = (new String[] { "\n", "<BR>" });
    escapeTable = (new String[][] { { "<", "&lt;" }, { ">", "&gt;" }
    });
  }
  
  /**
   * The user's own messages are drawn in blue and everyone else's in red. self is built in the
   * constructor from the username and the peer's server, so the match depends on Contact.equals.
   */
  private String colorFor(com.chat.Contact contact)
  {
    if (contact.equals(self))
      return localColor;
    else
      return remoteColor;
  }

  /**
   * With extendedUI the window adds a date line, the smiley row, the input pane with its Send
   * button and the typing label. Without it the window shows only the transcript and the status
   * icon. userList is created only when both userListMode and extendedUI are true.
   */
  public ChatWindow(Color color, Font font, String username, com.chat.Contact peer, boolean userListMode, boolean extendedUI)
  {
    iconified = false;
    flashCount = 0;
    connected = false;
    history = new com.xml.XmlEntityCodec();
    typingNotified = false;
    this.userListMode = false;
    shown = new com.selvarel.Latch();
    panel = new Panel();
    linkPrefixes = (new String[] { "http://", "https://", "ftp://", "www." });
    notifier = new com.selvarel.Latch();

    // The null initializer of client runs before this constructor body, as all instance
    // initializers do, so this assignment is the one that lasts.
    this.client = ClientApp.getInstance();
    this.self = new com.chat.Contact(username, peer.getServer());
    this.peer = peer;
    setBackground(color);
    setFont(font);
    // Both formats are static, so each new window replaces them for every window.
    timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    dateTimeFormat = DateFormat.getDateTimeInstance();
    setLayout(new GridBagLayout());
    this.userListMode = userListMode;

    Insets insets = new Insets(0, 0, 0, 0);

    transcriptPane = new HtmlPanel(ClientApp.getApplet(), false, "");
    transcriptPane.setFont(font);
    transcriptPane.setBackground(Color.white);
    transcriptPane.addListener(new MessageSenderListener(this, null));
    if (extendedUI) appendMessage(dateTimeFormat.format(new Date()), false);

    if (extendedUI)
    {
      inputPane = new HtmlPanel(ClientApp.getApplet(), true, "");
      inputPane.setBackground(Color.white);
      inputPane.addListener(new ConnectionListener(this, null));

      Button button = new Button("Send");
      button.addActionListener(this);

      if (userListMode)
      {
         userList = new List();
         userList.setEnabled(true);
      }

      Container pane = new Panel();
      pane.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      // Each smiley button takes its image from imageCache or loads it; if one fails, the error is
      // printed and only that button is left out.
      for (int i = 0; i < smileys.length; i++)
      {
         try
         {
            Image image = (Image)imageCache.get(smileys[i][2]);
            if (image == null)
            {
               image = imageLoader.loadAppletImage(ClientApp.getApplet(), smileys[i][2]);
               imageCache.put(smileys[i][2], image);
            }
            ImageLabelButton smiley = new ImageLabelButton(image, smileys[i][2]);
            smiley.addActionListener(new CommandInputListener(this));
            pane.add(smiley, null);
         }
         catch (Exception exception)
         {
            exception.printStackTrace();
         }
      }
      add(pane, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));

      pane = new Panel();
      pane.setLayout(new GridBagLayout());
      pane.add(inputPane, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
      pane.add(button, new GridBagConstraints(1, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
      // Grid rows stack as transcript 0, smileys 1, input 2, status 3. Weighty 0.1 against the
      // transcript's 1.0 gives the input row about 1 of every 11 spare pixels of height, and the
      // smiley and status rows get none.
      add(pane, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.1D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
    }
    Container grid = new Panel();
    grid.setLayout(new GridBagLayout());
    Container border = new BorderPanel(BorderPanel.STYLE_LOWERED, 1);
    border.setLayout(new BorderLayout());
    border.add(transcriptPane, BorderLayout.CENTER);
    grid.add(border, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
    if (userList != null)
    {
       // Weightx 0.1 against the transcript's 1.0 sends most extra width to the transcript.
       grid.add(userList, new GridBagConstraints(1, 0, 1, 1, 0.1D, 0.1D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
    }
    add(grid, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));

    Container pane = new Panel();
    pane.setLayout(new BorderLayout());
    if (!this.userListMode && extendedUI)
    {
       typingLabel = new Label();
       typingLabel.setAlignment(Label.CENTER);
       pane.add(typingLabel, BorderLayout.CENTER);
    }
    {
       // The secure or unsecure icon is picked once, at construction, from the security state. It
       // is added disabled, so it only displays the state.
       String filename = ClientApp.SecurityInfo.isSecure() ? "icons/secure.gif" : "icons/unsecure.gif";
       Image image = (Image)imageCache.get(filename);
       if (image == null)
       {
          try
          {
             image = imageLoader.loadAppletImage(ClientApp.getApplet(), filename);
          }
          catch (Exception exception)
          {
             exception.printStackTrace();
          }
          // Hashtable rejects null values, so a failed load is not cached
          if (image != null)
             imageCache.put(filename, image);
       }

       if (image != null)
       {
          Component statusButton = new SelectableButton(image, "");
          statusButton.setEnabled(false);
          pane.add(statusButton, BorderLayout.EAST);
       }
    }
    add(pane, new GridBagConstraints(0, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));

    addWindowListener(this);
    addComponentListener(new ResizeListener(this));

    pack();
    // validate lays out the input pane after pack before focus is requested.
    if (inputPane != null)
    {
      inputPane.validate();
      inputPane.requestFocus();
    }
  }
 
  public ChatWindow(Color color, Font font, String username, com.chat.Contact peer, boolean userListMode)
  {
     // Builds the extended UI every time.
     this(color, font, username, peer, userListMode, true);
  }

  public ClientApp client = null;
}
