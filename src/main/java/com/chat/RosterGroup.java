/*
 * A named group of contacts kept sorted by nickname, ignoring case. Its expanded flag decides
 * whether ContactStore lists its contacts and how toString labels it. Lookups compare with
 * Contact.matches and the given flags and return the first match in list order. contactCount is
 * kept alongside the vector by every add, remove and clear.
 */
package com.chat;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>A contact list group.</p>
 * 
 */
public class RosterGroup {

    /**
     * Starts true, so a new group shows its contacts.
     */
    private boolean expanded = true;
    
    private String name;
    
    /**
     * Counts every stored contact: add raises it, remove lowers it, clear zeroes it, and
     * getContactCount returns it.
     */
    private int contactCount = 0;
    
    private Vector contacts;

    
    /**
     * Expanded gives " - Name"; collapsed gives " + Name ( 2 of 5 )" using the online and total
     * counts.
     */
    public String toString() {
        String status = " - ";
        String statusString = "";
        
        if (!isExpanded()) {
            status = " + ";
            statusString = " ( " +  getOnlineCount() + " of " +
                getContactCount() + " )";
        } 
        return status + getName() + statusString;
    }
    
    /**
     * <p>Changes the expanded state to the opposite.</p>
     */
    public void toggleExpanded() {
        expanded = !expanded;
    }
    
    public void expand() {
        expanded = true;
    }
    
    public boolean isExpanded() {
        return expanded;
    }
    
    /**
     * <p>Returns the total number of contacts in this group.</p>
     */
    public int getContactCount() {
        return contactCount;
    }

    /**
     * <p>Returns the number of online contacts in this group.</p>
     */
    public int getOnlineCount() {
        
        // Recounted on each call from a copy.
        Vector contacts = getContacts();
        int onlineCount = 0;
        
        for (int i = 0; i < contacts.size(); ++i) {
            if (((Contact) contacts.elementAt(i)).isAvailable()) {
                ++onlineCount;
            }
        }
        
        return onlineCount;
    }
    
    public String getName() {
        return this.name;
    }
    
    /**
     * <p>Returns a cloned list of all contacts in this group.</p>
     */
    public Vector getContacts() {
        // A shallow copy: callers can iterate or change the list without touching this group's
        // vector, but the Contact objects are shared.
        return (Vector) contacts.clone();
    }

    /**
     * Inserts before the first contact whose upper-cased nickname sorts after the new one, or
     * appends. Example: with "amy" and "Zed", adding "Bob" compares after "AMY" and before "ZED",
     * so it goes in at 1. Equal names go after existing ones, and no check for an existing match
     * is made.
     */
    public void addContact(Contact c) {
        Enumeration allContacts = contacts.elements();
        boolean greatest = true;
        String currentName; 
        int index = 0, sorted = 0;
        
        while (allContacts.hasMoreElements()) {
            currentName = ((Contact) allContacts.nextElement()).getNickname();
            
            if (c.getNickname().toUpperCase().compareTo(currentName.toUpperCase()) < 0) {
                if (greatest) {
                    greatest = false;
                    sorted = index;
                }
            }
            ++index;
        }
        
        if (greatest) {
            sorted = index;
        }
        
        contacts.insertElementAt(c, sorted);
        ++contactCount;
    }

    /**
     * <p>Returns the contact at a given position.</p>
     */
    public Contact getContact(int index) {
        // Walks the list to the position; a negative or too-large index returns null.
        Enumeration contacts = this.contacts.elements();
        Contact current = null;
        int currentIndex = -1;
        
        while (contacts.hasMoreElements()) {
            ++currentIndex;
            current = (Contact) contacts.nextElement();
            if (index == currentIndex) {
                return current;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the stored instance, not the probe passed in, so callers can change it in place.
     */
    public Contact findContact(Contact c, int flags) {
            Enumeration contacts = this.contacts.elements();
            Contact current;
            
            while (contacts.hasMoreElements()) {
                current = (Contact) contacts.nextElement();
                if (current.matches(c, flags)) {
                    return current;
                }
                    
            }
            return null;
    }
    
    /**
     * Same matching as findContact, giving the position instead; -1 when none match.
     */
    public int indexOfContact(Contact c, int flags) {
        Enumeration contacts = this.contacts.elements();
        Contact check;
        int index = -1;
        
        while (contacts.hasMoreElements()) {
            ++index;
            check = (Contact) contacts.nextElement();

            if (check.matches(c, flags)) {
                return index;
            }
        }
        
        return -1;
    }
    
    /**
     * Removes only the first match, lowering the count to stay in step with the vector.
     */
    public boolean removeContact(Contact c, int flags) {
        int position = indexOfContact(c, flags);
        
        if (position > -1) {
            contacts.removeElementAt(position);
            --contactCount;
            return true;
        }
        
        return false;
    }

    public void clear() {
        contacts.removeAllElements();
        contactCount = 0;
    }
    
    /**
     * Starts expanded with an empty contact list.
     */
    public RosterGroup(String name) {
        this.name = name;
        contacts = new Vector();
    }
    
}
