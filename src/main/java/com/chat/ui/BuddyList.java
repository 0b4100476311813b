package com.chat.ui;

import com.chat.ClientApp;
import com.chat.Contact;
import com.chat.RosterGroup;
import com.menu.MenuContainer;
import com.menu.MenuItem2;
import com.widget.ImageLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.Hashtable;

/**
 * Rows form one chain walked from rootItem through getNext(), each carrying a RosterGroup or a
 * Contact as data. A group row is followed by its contacts, and groups are kept in name order.
 */
public class BuddyList extends MenuContainer {
  private ImageLoader iconLoader;
  private Font plainFont, boldFont;
  private Hashtable statusIcons = new Hashtable();
  private Image closedIcon, openIcon;

  /**
   * Inserts the contact under the group with the same name, creating the group first if no such
   * row exists. Contacts sort by lower-cased nickname.
   */
  public void addContact(RosterGroup group, Contact contact) {
    int beforeIdx = 0;
    MenuItem2 parentItem = super.rootItem;
    String groupName = group.getName();

    // scan to find the group
    boolean found = false;

    // beforeIdx counts rows up to the matching group, so it ends up as that group's index.
    for (MenuItem2 item = parentItem; item != null; item = item.getNext()) {
      Object datum = item.getData();

      if (datum instanceof RosterGroup) {
        RosterGroup rowGroup = (RosterGroup) datum;

        if (rowGroup.getName().equals(groupName)) {
          parentItem = item;
          found = true;
        }
      }

      if (found)
        break;

      beforeIdx++;
    }

    // The recursive call ends only because addGroup inserts a row with this group's name, so the
    // second scan finds it.
    if (!found) {
      addGroup(group);
      addContact(group, contact);
    } else {
      // Find the sort position among the group's contacts, after the group item.
      MenuItem2 beforeItem = parentItem.getNext();
      // Step past the group row. Then advance until the next group or the first contact that sorts
      // after the new one. Example: group at 2, "amy" at 3, "zed" at 4; adding "bob" gives 3, then
      // 4, and stops at "zed", so it is inserted at 4.
      beforeIdx++;

      for (; beforeItem != null; beforeItem = beforeItem.getNext()) {
        Object datum = beforeItem.getData();

        if (datum instanceof RosterGroup)
          break;

        // Every non-group row is assumed to hold a Contact.
        if (((Contact) datum).getNickname().toLowerCase().compareTo(contact.getNickname().toLowerCase()) > 0) {
          break;
        }

        beforeIdx++;
      }

      // Status keys are lower-case. A status with no icon falls back to the "chat" icon.
      Image statusIcon = (Image) statusIcons.get(contact.getShow().toLowerCase());

      if (statusIcon == null)
        statusIcon = (Image) statusIcons.get("chat");

      // Any status except "unavailable" counts as connected, and offline contacts are drawn in
      // light grey.
      boolean connected = !contact.getShow().toLowerCase().equals("unavailable");
      addItem(beforeIdx, // before
          1, 2, contact.getNickname(), // title
          statusIcon, // open icon
          statusIcon, // closed icon
          connected ? Color.black : Color.lightGray, connected ? Color.blue : Color.lightGray, plainFont, contact // data
      );
    }
  }

  /**
   * Inserts the group before the first group whose name sorts after it (case-sensitive). Contacts
   * in between are counted, so it lands after the previous group's contacts.
   */
  public void addGroup(RosterGroup group) {
    int beforeIdx = 0;
    MenuItem2 item = super.rootItem;
    String groupName = group.getName();

    while (item != null) {
      Object datum = item.getData();

      if (datum instanceof RosterGroup) {
        RosterGroup rowGroup = (RosterGroup) datum;

        if (rowGroup.getName().compareTo(groupName) > 0)
          break;
      }

      item = item.getNext();
      beforeIdx++;
    }

    addItem(beforeIdx, // before
        0, 0, groupName, // title
        openIcon, // open icon
        closedIcon, // closed icon
        Color.black, Color.blue, boldFont, group // data
    );
  }

  /**
   * All icons load here, and any load failure aborts construction.
   */
  public BuddyList() throws Exception {
    boldFont = new Font("Dialog", Font.BOLD, 12);
    plainFont = new Font("Dialog", Font.PLAIN, 12);
    iconLoader = new ImageLoader();
    openIcon = loadIcon("menuopen.gif");
    closedIcon = loadIcon("menuclosed.gif");
    statusIcons.put("unavailable", loadIcon("unavailable.gif"));
    statusIcons.put("away", loadIcon("away.gif"));
    statusIcons.put("chat", loadIcon("chat.gif"));
    statusIcons.put("dnd", loadIcon("dnd.gif"));
    statusIcons.put("xa", loadIcon("xa.gif"));
  }

  private Image loadIcon(String file) throws Exception {
    return iconLoader.loadAppletImage(ClientApp.getApplet(), "icons/" + file);
  }
}
