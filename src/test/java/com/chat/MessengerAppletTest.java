/*
 * Starts the messenger applet through TestHost, which parameterises it, puts it in a page frame
 * and runs init() and start(), then checks where the client's roster ends up in each display mode,
 * that it loads from an HTTP document base, and that a roster drawn before the list's first paint
 * is visible. Each host is closed in a finally block; close() cancels any logon, destroys the
 * applet and disposes every window, so the next start begins without leftover frames.
 */
package com.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chat.ui.BuddyList;
import com.chat.ui.ChatWindow;
import com.menu.MenuContainer;
import com.mirono.ChatInputTest;
import com.mirono.HtmlPanel;
import com.sun.net.httpserver.HttpServer;
import com.widget.ImageLabelButton;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/** The applet started through its own init() and start() in each display mode. */
public class MessengerAppletTest {

    @Test
    public void startsAsButtonRosterOrHiddenAndTheRosterFloats() {
        TestHost host = TestHost.start("displaymode=button");
        try {
            ImageLabelButton button = TestHost.find(host.applet, ImageLabelButton.class);
            // Recording the size before changing the text shows that relabelling the button does
            // not alter its preferred size.
            Dimension size = button.getPreferredSize();
            button.setText("Messenger");
            assertEquals(size, button.getPreferredSize());
            assertTrue(host.client().frame instanceof MainFrame);
            assertTrue(host.client().frame.isVisible());
        } finally {
            host.close();
        }

        host = TestHost.start("displaymode=roster");
        try {
            assertSame(host.applet, host.client().getParent());
            assertNull(host.client().frame);
            // A "detach" action on the roster panel moves the client out of the applet into a
            // shown MainFrame; toggleWindow() then puts it back under the applet.
            host.client().rosterPanel.actionPerformed(new ActionEvent(this, 0, "detach"));
            assertTrue(host.client().getParent() instanceof MainFrame);
            assertTrue(host.client().frame.isVisible());
            host.applet.toggleWindow();
            assertSame(host.applet, host.client().getParent());
        } finally {
            host.close();
        }

        host = TestHost.start("displaymode=hidden");
        try {
            // In hidden mode the applet adds no components of its own, and the client lives only
            // in the MainFrame.
            assertEquals(0, host.applet.getComponentCount());
            assertTrue(host.client().getParent() instanceof MainFrame);
            assertTrue(host.client().frame.isVisible());
        } finally {
            host.close();
        }
    }

    @Test
    public void startsFromAPageOnAWebServerWithItsIcons() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request path is resolved under web/, so the applet fetches its icons over HTTP
            // from the same files the default document base points at.
            byte[] file = Files.readAllBytes(Path.of("web", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        TestHost host = TestHost.start(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), "displaymode=roster");
        try {
            assertNotNull(host.client().rosterPanel);
            ChatWindow window = new ChatWindow(SystemColor.control, new Font("Dialog", Font.PLAIN, 12), "alice", new Contact("bob", "localhost"), false, true);
            window.setSize(300, 300);
            window.setVisible(true);
            window.onMessageReceived(new Contact("bob", "localhost"), "hi :)");
            List<HtmlPanel> panes = TestHost.all(window, HtmlPanel.class);
            // The wait ends when the text shown by some HtmlPanel contains a tab character, the
            // sign this wait takes for the smiley being laid out.
            TestHost.waitFor("the smiley laid out", () -> panes.stream().anyMatch(pane -> ChatInputTest.shown(pane).indexOf('\t') >= 0));
        } finally {
            host.close();
            server.stop(0);
        }
    }

    /** No other test in this JVM paints a roster list, so its buffers are made by this logon's first paint. */
    @Test
    public void rosterThatCameBeforeTheListsFirstPaintIsDrawn() throws Exception {
        TestHost host = TestHost.start("displaymode=button", "username=bob", "password=secret2").loggedOn();
        try {
            BuddyList list = host.client().rosterPanel.buddyList;
            TestHost.waitFor("the roster", () -> list.getItemAt(0) != null);
            BufferedImage row = new BufferedImage(list.getWidth(), MenuContainer.ROW_HEIGHT, BufferedImage.TYPE_INT_RGB);
            // The paint and scan are repeated inside the wait, because the group row may only
            // appear on a later paint.
            TestHost.waitFor("the group row drawn", () -> {
                try {
                    // invokeAndWait paints on the event thread and returns only after painting
                    // finishes, so the scan below sees a complete frame; its checked exceptions
                    // are wrapped because the lambda cannot throw them.
                    EventQueue.invokeAndWait(() -> list.paint(row.getGraphics()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // A pixel counts as drawn when every channel is below 128: 0x7F7F7F passes the
                // mask, while 0x808080 does not.
                for (int x = 0; x < row.getWidth(); x++)
                    for (int y = 0; y < row.getHeight(); y++)
                        if ((row.getRGB(x, y) & 0x808080) == 0)
                            return true;
                return false;
            });
        } finally {
            host.close();
        }
    }
}
