/*
 * Builds the roster panel: a toolbar of image buttons, a status label with a connection-security
 * indicator, and a BuddyList filled from a ContactStore. The panel listens to the store and
 * rebuilds the whole list on every change, dropping unavailable contacts unless offline users are
 * shown. Button clicks and status menu choices arrive as command strings in actionPerformed or
 * itemStateChanged and become ClientApp calls. Button descriptions reach the label through a
 * StatusLabelUpdater, and a null string restores the saved status message.
 */
package com.chat.ui;

import com.chat.ChangeListener;
import com.chat.ClientApp;
import com.chat.Contact;
import com.chat.MessengerApplet;
import com.chat.RosterGroup;
import com.chat.ContactStore;
import com.selvarel.ResultCallback;
import com.menu.MenuItem2;
import com.widget.BorderPanel;
import com.widget.ImageLabelButton;
import com.widget.ImageLoader;
import com.widget.SelectableButton;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * This is the main panel of the application
 */
public class MainPanel extends Panel implements ResultCallback, ItemListener, ActionListener, ChangeListener {
    /**
     * Last message set through setStatusMessage; showStatusText falls back to it whenever it
     * receives null.
     */
    private String statusText;
    private MenuBar menuBar;
    private StatusLabelUpdater statusUpdater;
    private static String SHOW_ONLINE_LABEL = "Show Online Users";
    private static String SHOW_ALL_LABEL = "Show All Users";
    /**
     * When false, rebuildBuddyList skips contacts whose show value is exactly "unavailable".
     */
    private boolean showOffline;
    /**
     * Read as a flat sequence: rebuildBuddyList attaches each Contact to the nearest RosterGroup
     * before it.
     */
    ContactStore contacts;
    /**
     * Static, so it is shared by every MainPanel and reassigned by each constructor.
     */
    private static ClientApp client;
    /**
     * Maps each status command to the text sent with setStatusAndMessage; keys must match the four
     * status commands below.
     */
    private static Hashtable statusNames = new Hashtable();

    private static final String HELP_COMMAND = "help";
    private static final String DETACH_COMMAND = "detach";
    private static final String OPTIONS_COMMAND = "options";
    private static final String REFRESH_COMMAND = "refresh";
    private static final String CONFERENCE_COMMAND = "conference";
    private static final String LOGOFF_COMMAND = "loff";
    /**
     * The four status commands also form the icon path icons/<command>.gif and select the matching
     * checkbox in updateStatusItems.
     */
    private static final String XA_COMMAND = "xa";
    private static final String DND_COMMAND = "dnd";
    private static final String AWAY_COMMAND = "away";
    private static final String CHAT_COMMAND = "chat";
    private static final String BUTTON_STATUS_COMMAND = "buttonstatus";
    private static final String TOGGLE_SHOW_COMMAND = "toggleshow";

    static {
        statusNames.put("away", "away");
        statusNames.put("chat", "available");
        statusNames.put("dnd", "do not disturb");
        statusNames.put("xa", "extended away");
    }

    public BuddyList buddyList;
    private MenuItem disconnectItem;
    private CheckboxMenuItem extendedAwayItem;
    private CheckboxMenuItem awayItem;
    private CheckboxMenuItem dndItem;
    private CheckboxMenuItem availableItem;
    private PopupMenu statusMenu;
    private ImageLoader iconLoader = new ImageLoader();
    /**
     * Both are loaded once in the constructor; setSecure swaps between them.
     */
    private Image unsecureIcon, secureIcon;
    private Label statusLabel;
    private ImageLabelButton helpButton, detachButton, optionsButton, refreshButton, securityIndicator, conferenceButton;
    private SelectableButton offlineToggle;
    private ImageLabelButton statusButton;

    /**
     * Static bridge that lets StatusLabelUpdater reach the private showStatusText.
     */
    static void forwardStatusText(MainPanel panel, String txt) {
        panel.showStatusText(txt);
    }

    /**
     * Empties and redraws the list; the next store change refills it through onStateChanged.
     */
    public void clearBuddyList() {
        buddyList.clear();
        buddyList.refresh();
    }

    /**
     * A null string restores the saved status message, so a temporary text is cleared by sending
     * null.
     */
    private void showStatusText(String str) {
        if (str == null)
            statusLabel.setText(statusText);
        else
            statusLabel.setText(str);
    }

    /**
     * Sets both the saved message and the label, so later null texts bring this one back.
     */
    public void setStatusMessage(String str) {
        statusText = str;
        statusLabel.setText(str);
    }

    public void setSecure(boolean secure) {
        securityIndicator.setImage(secure ? secureIcon : unsecureIcon);
        securityIndicator.setEnterCommand(secure ? "Secure connection" : "Unsecure connection");
    }

    /**
     * Checks ChatWindow's shared imageCache first; on a miss it loads through the applet and
     * caches only non-null results, so a failed load is tried again next time. Paths passed here
     * already include the icons/ prefix.
     */
    private Image loadIcon(String iconFile) throws Exception {
        Image result = (Image) ChatWindow.imageCache.get(iconFile);

        if (result == null) {
            result = iconLoader.loadAppletImage(ClientApp.getApplet(), iconFile);

            if (result != null)
                ChatWindow.imageCache.put(iconFile, result);
        }

        return result;
    }

    /**
     * Stores the flag, updates the toggle's selected state and rebuilds the list, keeping all
     * three in step.
     */
    private void applyShowOffline(boolean show) {
        showOffline = show;
        offlineToggle.setSelected(showOffline);
        rebuildBuddyList();
    }

    /**
     * Receives the activated BuddyList row; group rows are ignored, and a contact opens a chat
     * window unless its show is "unavailable" in any letter case.
     */
    public void onResult(Object data) {
        MenuItem2 item = (MenuItem2) data;
        Object datum = item.getData();

        if (datum instanceof Contact) {
            Contact contact = (Contact) datum;

            if (!contact.getShow().equalsIgnoreCase("unavailable"))
                client.openChatWindow(contact);
        }
    }

    /**
     * Clears all four checkboxes, then checks the one matching status; an unknown status leaves
     * none checked but still tries icons/<status>.gif. Load errors are printed and swallowed, so
     * the checkbox state is updated even when the icon is missing.
     */
    private void updateStatusItems(String status) {
        availableItem.setState(false);
        awayItem.setState(false);
        dndItem.setState(false);
        extendedAwayItem.setState(false);

        if (status.equals("chat"))
            availableItem.setState(true);
        else if (status.equals("away"))
            awayItem.setState(true);
        else if (status.equals("dnd"))
            dndItem.setState(true);
        else if (status.equals("xa"))
            extendedAwayItem.setState(true);

        final String iconFile = "icons/" + status + ".gif";

        try {
            statusButton.setImage(loadIcon(iconFile));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Fires on both checking and unchecking, and either way the item's command is applied, so
     * unchecking the current status re-applies it and re-checks it. updateStatusItems uses
     * setState, which in AWT raises no ItemEvent, so this handler does not call itself.
     */
    public void itemStateChanged(ItemEvent e) {
        CheckboxMenuItem source = (CheckboxMenuItem) e.getSource();
        String cmd = source.getActionCommand();

        if (cmd.equals(AWAY_COMMAND) || cmd.equals(CHAT_COMMAND) || cmd.equals(DND_COMMAND) || cmd.equals(XA_COMMAND)) {
            updateStatusItems(cmd);
            client.setStatusAndMessage(cmd, (String) statusNames.get(cmd));
        }
    }

    public MenuBar getMenuBar() { return menuBar; }

    /**
     * Dispatches on the command string; unknown commands are ignored. The status branch here calls
     * the client without touching the checkboxes or the status button icon.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals(TOGGLE_SHOW_COMMAND))
            applyShowOffline(!showOffline);
        else if (cmd.equals(BUTTON_STATUS_COMMAND)) {
            // Offsetting by the button height opens the popup directly below the button.
            Dimension size = statusButton.getSize();
            statusMenu.show(statusButton, 0, size.height);
        } else if (cmd.equals(LOGOFF_COMMAND))
            client.disconnect(true);
        else if (cmd.equals(AWAY_COMMAND) || cmd.equals(CHAT_COMMAND) || cmd.equals(DND_COMMAND) || cmd.equals(XA_COMMAND))
            client.setStatusAndMessage(cmd, (String) statusNames.get(cmd));
        else if (cmd.equals(CONFERENCE_COMMAND))
            client.showEnterConference();
        else if (cmd.equals(REFRESH_COMMAND))
            client.requestRoster();
        else if (cmd.equals(OPTIONS_COMMAND))
            client.showOptions();
        else if (cmd.equals(DETACH_COMMAND))
            ClientApp.getApplet().toggleWindow();
        else if (cmd.equals(HELP_COMMAND))
            client.showHelp();
    }

    /**
     * Refills the list in store order, attaching each Contact to the latest RosterGroup seen;
     * contacts before any group are dropped, and refresh runs once at the end. Example: store [A,
     * c1, c2, B, c3] with c2 unavailable and showOffline false yields A{c1} and B{c3}.
     */
    public void rebuildBuddyList() {
        RosterGroup parent = null;

        buddyList.clear();

        for (int i = 0; i < contacts.getItemCount(); i++) {
            Object item = contacts.getItem(i);

            if (item instanceof RosterGroup) {
                RosterGroup group = (RosterGroup) item;
                parent = group;
                buddyList.addGroup(group);
            } else if (item instanceof Contact) {
                if (parent != null) {
                    Contact contact = (Contact) item;

                    // Exact, case-sensitive match, unlike the case-insensitive check in onResult.
                    if (!showOffline && contact.getShow().equals("unavailable"))
                        continue;

                    buddyList.addContact(parent, contact);
                }
            }
        }

        buddyList.refresh();
    }

    /**
     * Only sets the flag; unlike applyShowOffline it neither updates the toggle nor rebuilds the
     * list.
     */
    public void setShowOffline(boolean val) { showOffline = val; }

    /**
     * Every store change rebuilds the full list.
     */
    public void onStateChanged(EventObject evt) {
        rebuildBuddyList();
    }

    /**
     * Components are built first, then the store listener and BuddyList, then the status menu;
     * updateStatusItems and applyShowOffline run last because they use statusButton, the
     * checkboxes, offlineToggle and buddyList. Any icon load exception propagates out of the
     * constructor.
     */
    public MainPanel(ContactStore model, String status, boolean showOffline) throws Exception {
        // The field starts false; the parameter takes effect through applyShowOffline at the end.
        this.showOffline = false;
        // The token argument is null; the updater keeps only the panel reference.
        statusUpdater = new StatusLabelUpdater(this, null);
        statusText = "";
        client = ClientApp.getInstance();
        contacts = model;
        setLayout(new BorderLayout());

        BorderPanel topPanel = new BorderPanel(BorderPanel.STYLE_ETCHED_IN);
        topPanel.setLayout(new BorderLayout());

        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));

        // The initial status picks the button icon, for example "away" loads icons/away.gif.
        statusButton = new ImageLabelButton(loadIcon("icons/"+status+".gif"), BUTTON_STATUS_COMMAND, "Connection status", statusUpdater);
        statusButton.addActionListener(this);
        buttonPanel.add(statusButton);

        conferenceButton = new ImageLabelButton(loadIcon("icons/conference.gif"), CONFERENCE_COMMAND, "Enter a conference", statusUpdater);
        conferenceButton.addActionListener(this);
        buttonPanel.add(conferenceButton);

        refreshButton = new ImageLabelButton(loadIcon("icons/refresh.gif"), REFRESH_COMMAND, "Refresh", statusUpdater);
        refreshButton.addActionListener(this);
        buttonPanel.add(refreshButton);

        optionsButton = new ImageLabelButton(loadIcon("icons/options.gif"), OPTIONS_COMMAND, "Options", statusUpdater);
        optionsButton.addActionListener(this);
        buttonPanel.add(optionsButton);

        // Created only in roster display mode, so detachButton stays null otherwise.
        if (MessengerApplet.displayMode == MessengerApplet.DISPLAY_ROSTER) {
            detachButton = new ImageLabelButton(loadIcon("icons/detach.gif"), DETACH_COMMAND, "Float window", statusUpdater);
            detachButton.addActionListener(this);
            buttonPanel.add(detachButton);
        }

        Panel eastPanel = new Panel();
        eastPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));

        offlineToggle = new SelectableButton(loadIcon("icons/showtoggle.gif"), TOGGLE_SHOW_COMMAND, "Offline users", statusUpdater);
        // Here showOffline is the constructor parameter, not the field.
        offlineToggle.setSelected(showOffline);
        offlineToggle.addActionListener(this);
        eastPanel.add(offlineToggle);

        // helpButton stays null when help is disabled.
        if (client.helpEnabled) {
            helpButton = new ImageLabelButton(loadIcon("icons/help.gif"), HELP_COMMAND, "Help", statusUpdater);
            helpButton.addActionListener(this);
            eastPanel.add(helpButton);
        }

        topPanel.add(eastPanel, BorderLayout.EAST);
        BorderPanel eastSouthPanel = new BorderPanel(BorderPanel.STYLE_LOWERED, 1);
        eastSouthPanel.setLayout(new BorderLayout());
        statusLabel = new Label(" ");
        eastSouthPanel.add(statusLabel, BorderLayout.CENTER);

        secureIcon = loadIcon("icons/secure.gif");
        unsecureIcon = loadIcon("icons/unsecure.gif");
        // Disabled with an empty command; setSecure later changes its icon and text.
        securityIndicator = new SelectableButton(unsecureIcon, "", "Unsecure connection", statusUpdater);
        securityIndicator.setEnabled(false);

        eastSouthPanel.add(securityIndicator, BorderLayout.EAST);
        add(eastSouthPanel, BorderLayout.SOUTH);

        topPanel.add(buttonPanel, BorderLayout.WEST);

        add(topPanel, BorderLayout.NORTH);

        // From here on, each store change calls onStateChanged.
        contacts.addListener(this);

        buddyList = new BuddyList();
        // Row activations come back through onResult.
        buddyList.setActionHandler(this);
        add(buddyList, BorderLayout.CENTER);

        statusMenu = new PopupMenu("Status");
        statusMenu.add(availableItem = new CheckboxMenuItem("Available"));
        statusMenu.add(awayItem = new CheckboxMenuItem("Away"));
        statusMenu.add(extendedAwayItem = new CheckboxMenuItem("Extended away"));
        statusMenu.add(dndItem = new CheckboxMenuItem("Do not disturb"));
        statusMenu.addSeparator();
        statusMenu.add(disconnectItem = new MenuItem("Disconnect"));
        // A PopupMenu needs a parent component before show can display it.
        add(statusMenu);

        availableItem.addItemListener(this);
        // These commands double as the status values itemStateChanged sends.
        availableItem.setActionCommand(CHAT_COMMAND);
        dndItem.addItemListener(this);
        dndItem.setActionCommand(DND_COMMAND);
        awayItem.addItemListener(this);
        awayItem.setActionCommand(AWAY_COMMAND);
        extendedAwayItem.addItemListener(this);
        extendedAwayItem.setActionCommand(XA_COMMAND);
        disconnectItem.addActionListener(this);
        disconnectItem.setActionCommand(LOGOFF_COMMAND);

        updateStatusItems(status);
        applyShowOffline(showOffline);
    }
}
