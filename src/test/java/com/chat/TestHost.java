package com.chat;

import static org.junit.Assert.fail;

import com.valnorel.xmpp.applet.Messenger;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * The browser's part for the tests: the applet in a page frame, its parameters (server=localhost
 * unless given), web/ as document base, and the documents it asked to show.
 */
@SuppressWarnings("removal")
public class TestHost implements AppletStub, AppletContext {
    public final List<String> shown = new Vector<>();
    public final MessengerApplet applet = new Messenger();
    private final Map<String, String> params = new HashMap<>();
    private final Frame page = new Frame("page");
    private URL base;

    /** Makes the applet from name=value parameters and runs init() and start(). */
    public static TestHost start(String... nameValues) {
        return start(null, nameValues);
    }

    /** The same, for a page whose folder is base instead of web/. */
    public static TestHost start(URL base, String... nameValues) {
        TestHost host = new TestHost();
        host.base = base;
        host.params.put("server", "localhost");
        for (String nameValue : nameValues)
            host.params.put(nameValue.substring(0, nameValue.indexOf('=')), nameValue.substring(nameValue.indexOf('=') + 1));
        host.applet.setStub(host);
        host.page.add(host.applet);
        host.page.setSize(220, 320);
        host.applet.init();
        host.applet.start();
        host.page.setVisible(true);
        host.page.validate();
        return host;
    }

    public ClientApp client() {
        return ClientApp.getInstance();
    }

    /** Waits until the client has logged on. */
    public TestHost loggedOn() {
        waitFor("logged on", () -> ClientApp.isLoggedOn(client()));
        return this;
    }

    /** Stops and destroys the applet, ends any logon and closes every window. */
    public void close() {
        ClientApp.setCancelled(client(), true);
        applet.stop();
        applet.destroy();
        for (Window window : Window.getWindows())
            window.dispose();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The components of the given type under a container, in layout order. */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new Vector<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component))
                found.add(type.cast(component));
            else if (component instanceof Container)
                found.addAll(all((Container) component, type));
        }
        return found;
    }

    /** The first component of the given type under a container, or null. */
    public static <T> T find(Container container, Class<T> type) {
        List<T> found = all(container, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The texts of the labels under a container. */
    public static List<String> labels(Container container) {
        List<String> texts = new Vector<>();
        for (Label label : all(container, Label.class))
            texts.add(label.getText());
        return texts;
    }

    /** Clicks the button with this label under a container, as AWT does. */
    public static void click(Container container, String label) {
        Button button = button(container, label);
        if (button == null)
            fail("no button " + label);
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
    }

    static Button button(Container container, String label) {
        for (Component component : container.getComponents()) {
            if (component instanceof Button && ((Button) component).getLabel().equals(label) && component.isVisible())
                return (Button) component;
            if (component instanceof Container && component.isVisible()) {
                Button inner = button((Container) component, label);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /** The first showing window of the given type whose title starts with the prefix, or null. */
    public static <T extends Window> T window(Class<T> type, String titlePrefix) {
        for (Window window : Window.getWindows()) {
            String title = window instanceof Frame ? ((Frame) window).getTitle() : window instanceof Dialog ? ((Dialog) window).getTitle() : "";
            if (type.isInstance(window) && window.isShowing() && title.startsWith(titlePrefix))
                return type.cast(window);
        }
        return null;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
        if (base != null)
            return base;
        try {
            return new File("web/").toURI().toURL();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { shown.add(url.toString()); }
    public void showDocument(URL url, String target) { shown.add(url + " " + target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
