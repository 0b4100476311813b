/*
 * Keeps roster groups sorted by name, each holding its contacts, and flattens them into
 * visibleItems: every group followed by its contacts when that group is expanded. Methods that
 * change groups (updateContact, removeContact, removeGroup, clearGroups, expandAll) then call
 * rebuildVisibleList. That method replaces visibleItems and notifies registered ChangeListeners
 * through fireChanged. The item methods near the end edit visibleItems directly and fire as well,
 * but the next rebuild replaces the list and discards those edits. Contact lookups ask each group
 * in sorted order and stop at the first match.
 */
package com.chat;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import xml.XmlUtil;

/**
 * <p>A simple contact list view model.</p>
 * 
 */
public class ContactStore {
    
    /**
     * <p>Used internally for storing the groups in a sorted fashion.</p>
     */
    private Vector groups = new Vector(); 
    
    /**
     * <p>Used as a list model to display the roster.</p>
     */
    private Vector visibleItems;
    
    /**
     * <p>A list of change listeners to notify when the data changes.</p>
     */
    private Vector listeners;
    
    /**
     * <p>Returns the number of visible items in the roster.</p>
     */
    public int getItemCount() {
        // Counts the flattened list of groups plus the contacts of expanded groups, not contacts
        // alone.
        return visibleItems.size();
    }
    
    /**
     * <p>Gets the visible object at the given index.</p>
     */
    public Object getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= visibleItems.size()) {
            return null;
        } else {
            return visibleItems.elementAt(index);
        }
    }
    
    /**
     * <p>Finds an exact contact.</p>
     */
    public Contact findContact(Contact c, int flags) {
        // Groups are searched in sorted order, so if a contact matches in two groups the one in
        // the earlier group is returned.
        Enumeration allGroups = groups.elements();
        
        while (allGroups.hasMoreElements()) {
            Contact result = 
                    ((RosterGroup) allGroups.nextElement()).findContact(c, flags);
            
            if (result != null) {
                return result;
            }
        }
        
        return null;
    }
    
    /**
     * <p>Finds a group with a given name.</p>
     */
    public int indexOfGroup(String groupName) {
        // The index is raised before the comparison, so the first group is 0; the name match is
        // exact and case-sensitive, and a null groupName throws NullPointerException.
        Enumeration allGroups = groups.elements();
        int index = -1;
        
        while (allGroups.hasMoreElements()) {
            ++index;
            if (groupName.equals(((RosterGroup) allGroups.nextElement()).getName())) {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * <p>Inserts the group in alphabetical order. Nice at least for the English
     * alphabet.</p>
     */
    private int insertGroupSorted(RosterGroup group) {
        // Places the group before the first existing group whose upper-cased name sorts after it,
        // or at the end if none does, and returns that position. Example: with "Family" and
        // "Work", adding "friends" compares "FRIENDS" after "FAMILY" and before "WORK", so it goes
        // in at 1.
        Enumeration allGroups = groups.elements();
        int index = 0, sorted = -1;
        boolean greatest = true;
        
        while (allGroups.hasMoreElements()) {
            String groupName =
                    ((RosterGroup) allGroups.nextElement()).getName();
            
            // The greatest flag keeps the first hit only; a name equal to an existing one ignoring
            // case compares 0, so it lands after it.
            if (group.getName().toUpperCase().compareTo(groupName.toUpperCase()) < 0 && greatest) {
                sorted = index;
                greatest = false;
            }
            ++index;
        }
        
        // No larger name was found, so the group is appended; on an empty list this is 0.
        if (greatest) {
            sorted = index;
        }
                
        groups.insertElementAt(group, sorted);
        return sorted;
    }
    
    /**
     * <p>Updates an existing contact in the list, or, if not already in the list,
     * adds the contact.</p>
     */
    public void updateContact(String group, Contact c, boolean fire) {
        // A null contact is ignored.
        if (c == null || c.getNickname() == "") {
            return;
        }
        
        // The group is created first so that the loop below always finds a group to add to.
        if (indexOfGroup(group) == -1) {
            insertGroupSorted(new RosterGroup(group));
        }
        
        // Update the current data store.
        
        Enumeration allGroups = groups.elements();
        RosterGroup row;
        
        while (allGroups.hasMoreElements()) {
            row = (RosterGroup) allGroups.nextElement();
            
            // The contact is added to the group whose name matches exactly, as indexOfGroup finds it.
            if (group.equals(row.getName())) {
                row.addContact(c);
            }
        }
        
        // With fire false, visibleItems and the listeners are not updated until a later rebuild.
        if (fire) {
            rebuildVisibleList();
        }
    }
    
    /**
     * Same as the three-argument form, always rebuilding and notifying.
     */
    public void updateContact(String group, Contact c) {
        updateContact(group, c, true);
    }
    
    /**
     * <p>Removes this contact from the appropiate group.</p>
     */
    public boolean removeContact(Contact c, int flags) {
        // Only the first group where removal succeeds loses the contact; a group left empty is
        // dropped from groups.
        boolean rebuild = false;
        Enumeration allGroups = groups.elements();
        RosterGroup group;
        int index = 0;
        
        while (allGroups.hasMoreElements() && !rebuild) {
            group = (RosterGroup) allGroups.nextElement();
            if (group.removeContact(c, flags)) {
                if (group.getContactCount() == 0) {
                    // The index is counted in step with the enumeration, and the method returns
                    // right after, so the enumeration is not read after the vector shrinks.
                    groups.removeElementAt(index);
                }
                rebuild = true;
                rebuildVisibleList();
                return true;
            }
                
            ++index;
        }
        
        return false;
    }

    /**
     * <p>Removes a group by name.</p>
     */
    public void removeGroup(String name) {
        // Each matching group is emptied before removal, and the list is rebuilt once per group
        // removed.
        Enumeration allGroups = groups.elements();
        RosterGroup row;
        
        while (allGroups.hasMoreElements()) {
            row = (RosterGroup) allGroups.nextElement();
            if (row.getName().equals(name)) {
                row.clear();
                groups.removeElement(row);
                rebuildVisibleList();
            }
        }
    }
    
    /**
     * <p>Clears the entire roster structure.</p>
     */
    public void clearGroups() {
        // Each group is emptied and then the list is cleared, so the rebuild leaves visibleItems
        // empty and fires once.
        Enumeration allGroups = groups.elements();
        
        while (allGroups.hasMoreElements()) {
            ((RosterGroup) allGroups.nextElement()).clear();
        }
        
        groups.removeAllElements();
        rebuildVisibleList();
    }
    
    /**
     * <p>Updates the presence of a contact.</p>
     */
    public boolean updatePresence(Contact c, String status, String show, int flags) {
        // An empty show value counts as "chat"; a null show throws NullPointerException.
        if (show.equals("")) {
            show = "chat";
        }
        
        Contact contact = findContact(c, flags);
        
        if (contact != null) {
            String oldShow = contact.getShow();
            
            // If the stored contact has no show value yet, nothing is updated, but the method
            // still returns true because the contact was found.
            if (oldShow != null) {
                if (!oldShow.equals(show)) {
                    
                    // The check runs before setPresence, so isAvailable still reports the old
                    // state; the notice fires only when an unavailable contact moves to a show
                    // other than dnd, away or xa.
                    if (!show.equals("dnd") && !show.equals("away") && 
                            !show.equals("xa") && !contact.isAvailable()) {
                        ClientApp app = ClientApp.getInstance();
                        app.notifyIfEnabled(contact.getNickname() + " is now online");
                    }
                    
                    contact.setPresence(status, show);
                    
                    // Rebuild the visible list.
                    
                    if (visibleItems.contains(contact)) {
                        rebuildVisibleList();
                    }
                }
            }
            // True means the contact was found, not that its presence changed.
            return true;
        }
        
        return false;
    }
    
    /**
     * <p>Returns an XML fragment containing all the contacts in the roster.</p>
     */
    public String buildContactXml(String selectUser) {
        // Seeding users with selectUser leaves out any contact whose nickname equals it. Each item
        // shows "nickname (jid)" and carries the bare JID as its value, all passed through
        // XmlUtil.escapeText, so a nickname "A&B" is written as "A&amp;B".
        Enumeration allGroups;
        Vector contacts;
        Vector users = new Vector(20, 10);
        String xml = "";
        Contact c;
        
        users.addElement(selectUser);
        allGroups = groups.elements();
        
        while (allGroups.hasMoreElements()) {
            contacts = ((RosterGroup) allGroups.nextElement()).getContacts();
            
            if (contacts != null) {
                for (int i = 0; i < contacts.size(); ++i) {
                    c = (Contact) contacts.elementAt(i);
                    // Duplicates are judged by nickname, so a second contact with the same
                    // nickname is dropped even if its JID differs.
                    if (users.indexOf(c.getNickname()) == -1) {
                        // Bare JIDs containing "@groups." are left out of the fragment.
                        if (c.getBareJid().indexOf("@groups.") == -1) {
                            xml += "<Item><Display>" + XmlUtil.escapeText(c.getNickname()) + " ("+ XmlUtil.escapeText(c.getBareJid()) +
                                ")</Display><Value>" + XmlUtil.escapeText(c.getBareJid()) + "</Value></Item>";
                            users.addElement(c.getNickname());
                        }
                    }
                } 
            }
        }
        
        return xml;
    }
    
    /**
     * <p>Rebuilds the visible model from the groups.</p>
     */
    protected void rebuildVisibleList() {
        // A new vector is built and swapped in whole; group entries always appear, while contacts
        // come from each group's cloned list only when it is expanded.
        Vector visible = new Vector();
        Enumeration allGroups = groups.elements();
        RosterGroup group;
        
        while (allGroups.hasMoreElements()) {
            group = ((RosterGroup) allGroups.nextElement());
            visible.addElement(group);
            
            if (group.isExpanded()) {
                Vector contacts = group.getContacts();
                if (contacts != null) {
                    for (int i = 0; i < contacts.size(); ++i) {
                        visible.addElement(contacts.elementAt(i));
                    }
                }
            }
        }
        
        // The new list is assigned before firing, so listeners read the rebuilt model.
        this.visibleItems = visible;
        fireChanged();
    }
    
    /**
     * <p>Expands all groups and rebuilds the visible model.</p>
     */
    public void expandAll() {
        // Every group is set expanded, so the rebuild lists every contact.
        Enumeration allGroups = groups.elements();
        
        while (allGroups.hasMoreElements()) {
            ((RosterGroup) allGroups.nextElement()).expand();
        }
        
        rebuildVisibleList();
    }
    
    /**
     * <p>Finds the group name that a contact belongs in.</p>
     */
    public String findGroupName(Contact c, int flags) {
        // Returns the name of the first group, in sort order, holding a match, or null if none
        // does.
        Enumeration allGroups = groups.elements();
        
        while (allGroups.hasMoreElements()) {
            RosterGroup rg = (RosterGroup) allGroups.nextElement();
            
            if (rg.findContact(c, flags) != null) {
                return rg.getName();
            }
        }
        
        return null;
    }
    
    protected void fireChanged() {
        EventObject evt = new EventObject(this);
        // Iterating a copy lets a listener add or remove listeners during notification without
        // upsetting this loop; all listeners share one event object.
        Vector chLoop = (Vector) listeners.clone();
        ChangeListener l;
        
        for (int i = 0; i < chLoop.size(); ++i) {
            l = (ChangeListener) chLoop.elementAt(i);
            // Null entries are skipped.
            if (l != null) {
                l.onStateChanged(evt);
            }
        }
    }

    public void removeListener(ChangeListener l) {
        listeners.removeElement(l);
    }
    
    public void addListener(ChangeListener l) {
        // Adding the same listener twice has no effect, so each listener is called once per
        // change.
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    /**
     * Edits only visibleItems; Vector.removeElementAt throws on a bad index.
     */
    public void removeItemAt(int index) {
        visibleItems.removeElementAt(index);
        fireChanged();
    }
    
    /**
     * Listeners are notified even when the item was not in the list.
     */
    public boolean removeItem(Object item) {
        boolean success = visibleItems.removeElement(item);
        fireChanged();
        return success;
    }
    
    public void addItem(Object item) {
        visibleItems.addElement(item);
        fireChanged();
    }
    
    public void insertItem(Object item, int index) {
        visibleItems.insertElementAt(item, index);
        fireChanged();
    }
    

    /**
     * groups starts empty from its field initializer; visibleItems stays empty until the first
     * rebuild.
     */
    public ContactStore() {
        visibleItems = new Vector();
        listeners = new Vector();
    }
    
    
    
}
