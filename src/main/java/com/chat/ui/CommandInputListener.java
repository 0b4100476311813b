/*
 * Inserts each event's action command string into the owner window's input pane through addImage,
 * then moves keyboard focus back to that pane.
 */
package com.chat.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandInputListener implements ActionListener {
    private final ChatWindow owner;

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        owner.inputPane.addImage(command);
        owner.inputPane.requestFocus();
    }

    CommandInputListener(ChatWindow owner) {
        super();
        this.owner = owner;
    }
}
