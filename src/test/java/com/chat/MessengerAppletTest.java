package com.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.widget.ImageLabelButton;

import java.awt.event.ActionEvent;

import org.junit.Test;

/** The applet started through its own init() and start() in each display mode. */
public class MessengerAppletTest {

    @Test
    public void startsAsButtonRosterOrHiddenAndTheRosterFloats() {
        TestHost host = TestHost.start("displaymode=button");
        try {
            assertNotNull(TestHost.find(host.applet, ImageLabelButton.class));
            assertTrue(host.client().jsEnabled instanceof MainFrame);
            assertTrue(host.client().jsEnabled.isVisible());
        } finally {
            host.close();
        }

        host = TestHost.start("displaymode=roster");
        try {
            assertSame(host.applet, host.client().getParent());
            assertNull(host.client().jsEnabled);
            host.client().rosterPanel.actionPerformed(new ActionEvent(this, 0, "detach"));
            assertTrue(host.client().getParent() instanceof MainFrame);
            assertTrue(host.client().jsEnabled.isVisible());
            host.applet.toggleWindow();
            assertSame(host.applet, host.client().getParent());
        } finally {
            host.close();
        }

        host = TestHost.start("displaymode=hidden");
        try {
            assertEquals(0, host.applet.getComponentCount());
            assertTrue(host.client().getParent() instanceof MainFrame);
            assertTrue(host.client().jsEnabled.isVisible());
        } finally {
            host.close();
        }
    }
}
