/*
 * Tests the chat window's input and transcript panes by opening a real ChatWindow on a TestHost
 * and swapping in a controller that records what it sends, copies and announces as typing. Key and
 * mouse events are dispatched straight onto the panes. Key presses wait for the input's layout so
 * each key lands on laid-out text, and the concurrency tests deliberately bypass that wait.
 * Assertions read the laid-out token list, the document's markup or the recorded lists, polling
 * with TestHost.waitFor because the window works on the event thread.
 */
package com.mirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chat.ClientApp;
import com.chat.Contact;
import com.chat.TestHost;
import com.chat.ui.ChatWindow;
import com.widget.ImageLabelButton;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The input and transcript panes as a chat window builds them, with a controller that records
 * what the window sends and copies.
 */
public class ChatInputTest {

    /** Records sendMessage and copyText; the rest is the real controller. */
    static class RecordingClient extends ClientApp {
        /**
         * Vector's methods are synchronized, because the test thread polls these lists while the
         * window may add to them from another thread.
         */
        final List<String> sent = new Vector<>();
        final List<String> copied = new Vector<>();
        /**
         * Holds the bare JID passed to each typing notice.
         */
        final List<String> typing = new Vector<>();

        RecordingClient() {
            super(ClientApp.getApplet());
        }

        public void sendMessage(Contact peer, String text) { sent.add(text); }
        public void copyText(String text) { copied.add(text); }
        public void sendTyping(Contact peer) { typing.add(peer.getBareJid()); }
    }

    TestHost host;
    ChatWindow window;
    RecordingClient client;
    HtmlView input;
    HtmlView transcript;

    @Before
    public void openWindow() throws Exception {
        host = TestHost.start();
        window = new ChatWindow(SystemColor.control, new Font("Dialog", Font.PLAIN, 12), "alice", new Contact("bob", "localhost"), false, true);
        window.setSize(300, 300);
        window.setVisible(true);
        client = new RecordingClient();
        // Replaces the window's controller, so sends, copies and typing notices go to the
        // recording lists instead.
        window.client = client;
        List<HtmlView> views = settle(window);
        // The pane whose handler is read-only is the transcript and the other is the input; this
        // assumes settle found exactly two views.
        input = views.get(0).inputHandler.readOnly ? views.get(1) : views.get(0);
        transcript = views.get(0).inputHandler.readOnly ? views.get(0) : views.get(1);
    }

    /** Waits until a new chat window's panes are laid out, and returns their views. */
    public static List<HtmlView> settle(ChatWindow window) throws Exception {
        // Showing the window resizes it, and each resize clears the panes' layout.
        Thread.sleep(500);
        // An empty task run with invokeAndWait returns only after every event queued before it,
        // including the resizes, has been handled.
        EventQueue.invokeAndWait(() -> { });
        List<HtmlView> views = TestHost.all(window, HtmlView.class);
        for (HtmlView view : views)
            waitForLayout(view);
        return views;
    }

    /** Waits until the view shows its current text. */
    static void waitForLayout(HtmlView view) {
        // Layout is current only when the view is ready, has tokens, and its document was built
        // from the text it was last given.
        TestHost.waitFor("the layout", () -> view.ready && view.document.items.length > 0 && view.document.name.equals(view.lastText));
    }

    /** The characters the view has laid out, in order, the end mark included. */
    static String shown(HtmlView view) {
        StringBuilder shown = new StringBuilder();
        // One token per character, so an index into this string is also an index into items.
        for (Token token : view.document.items)
            shown.append(token.character);
        return shown.toString();
    }

    public static String shown(HtmlPanel pane) {
        return shown(pane.view);
    }

    /** The last transcript token that shows the character. */
    Token token(char c) {
        Token found = null;
        // Scans every token and keeps the last match rather than the first.
        for (Token token : transcript.document.items)
            if (token.character == c)
                found = token;
        return found;
    }

    @After
    public void closeWindow() {
        host.close();
    }

    void press(int keyCode, char c) {
        // Only KEY_PRESSED is sent, with no modifiers and no KEY_TYPED, so the view must take its
        // text from the press itself.
        input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, c));
    }

    void type(String text) {
        for (char c : text.toCharArray()) {
            waitForLayout(input);
            // Waiting before each key keeps a key from arriving while the previous one is still
            // pending layout.
            press(KeyEvent.getExtendedKeyCodeForChar(c), c);
        }
        waitForLayout(input);
    }

    void mouse(Component target, int id, int x, int y) {
        // One click with button 1 and no popup trigger.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void enterSendsTheTypedTextEachTimeWithoutMarkup() {
        type("hello");
        press(KeyEvent.VK_ENTER, '\n');
        TestHost.waitFor("the first message", () -> client.sent.size() == 1);
        type("again");
        press(KeyEvent.VK_ENTER, '\n');
        TestHost.waitFor("the second message", () -> client.sent.size() == 2);
        assertEquals("hello", client.sent.get(0));
        assertEquals("again", client.sent.get(1));
        // Two messages give two typing notices, so the window sends one per message rather than
        // one per key.
        assertEquals(List.of("bob@localhost", "bob@localhost"), client.typing);
    }

    @Test
    public void smileyButtonPutsItsImageInTheInputAndSendsItsText() {
        ImageLabelButton smile = TestHost.find(window, ImageLabelButton.class);
        mouse(smile, MouseEvent.MOUSE_PRESSED, 2, 2);
        mouse(smile, MouseEvent.MOUSE_RELEASED, 2, 2);
        // The button inserts the smiley as image markup in the input's document.
        TestHost.waitFor("the image in the input", () -> input.document.name.contains("<IMG SRC=\"icons/smile.gif\">"));
        waitForLayout(input);
        press(KeyEvent.VK_ENTER, '\n');
        TestHost.waitFor("the message", () -> client.sent.size() == 1);
        // The trim makes the check ignore any spacing around the smiley's text.
        assertEquals(":)", client.sent.get(0).trim());
    }

    /**
     * Presses, drags or releases the mouse on the first transcript token of the text. A token's
     * x and y are its left edge and top, in unscrolled layout coordinates.
     */
    void mouseOn(int id, String text) {
        // Because shown has one character per token, "wow" in "wow :) ok end" is found at index 0,
        // which is also its token's index.
        Token token = transcript.document.items[shown(transcript).indexOf(text)];
        // The 1-pixel offset puts the point inside the token, and subtracting scrollY turns layout
        // coordinates into the pane's visible coordinates.
        mouse(transcript, id, token.x + 1, token.y + 1 - transcript.scrollY);
    }

    @Test
    public void clickOnALinkOpensItThroughTheApplet() {
        window.onMessageReceived(new Contact("bob", "localhost"), "see http://example.com/x now");
        waitForLayout(transcript);
        mouseOn(MouseEvent.MOUSE_PRESSED, "example");
        // A press alone is enough: the link goes to the host's showDocument with the "_blank"
        // target, recorded as "url target".
        assertEquals(List.of("http://example.com/x _blank"), host.shown);
    }

    @Test
    public void dragSelectionCopiesTheTextWithSmileysAsText() {
        window.onMessageReceived(new Contact("bob", "localhost"), "wow :) ok end");
        waitForLayout(transcript);
        mouseOn(MouseEvent.MOUSE_PRESSED, "wow");
        // Drag and release fall on "end", so the selection runs from "wow" through the smiley and
        // "ok".
        mouseOn(MouseEvent.MOUSE_DRAGGED, "end");
        mouseOn(MouseEvent.MOUSE_RELEASED, "end");
        TestHost.waitFor("the copied text", () -> !client.copied.isEmpty());
        assertTrue(client.copied.get(0), client.copied.get(0).contains("wow :) ok"));
        // The copy must give the smiley as its text ":)" and not as its IMG markup.
        assertFalse(client.copied.get(0), client.copied.get(0).contains("IMG"));
    }

    @Test
    public void fastTypingInTheMiddleKeepsItsOrder() throws Exception {
        type("ABF");
        // The left arrow puts the caret between B and F, so later keys are inserted in the middle.
        press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        waitForLayout(input);
        // Two keys in one event-thread turn: the second waits as pending text for the layout.
        EventQueue.invokeAndWait(() -> {
            press(KeyEvent.VK_C, 'C');
            press(KeyEvent.VK_D, 'D');
        });
        // type waits for layout first, so E goes in only after the pending D has been committed.
        type("E");
        press(KeyEvent.VK_ENTER, '\n');
        TestHost.waitFor("the message", () -> client.sent.size() == 1);
        assertEquals("ABCDEF", client.sent.get(0));
    }

    @Test
    public void textAddedJustAfterQueuedTextIsWrittenOnce() throws Exception {
        // Moving left from "xy" puts the caret between x and y, so the expected result is "xabcy".
        type("xy");
        press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        waitForLayout(input);
        CaretController handler = input.inputHandler;
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // The event thread waits, so no layout comes between the first two insertions: "b" is queued.
        EventQueue.invokeLater(() -> {
            held.countDown();
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Once held is counted down, the event thread is blocked and cannot lay out until go is
        // counted down.
        held.await();
        // The test holds the handler's lock so the layout's commit of "b" cannot run before "c" is
        // inserted.
        synchronized (handler) {
            handler.insertText("a", false);
            handler.insertText("b", false);
            go.countDown();
            // The next layout is ready, and its commit of the queued "b" waits for this lock.
            TestHost.waitFor("the next layout", () -> input.ready);
            // "c" is inserted while "b" is still queued and must follow it without "b" being
            // written twice.
            handler.insertText("c", false);
        }
        waitForLayout(input);
        assertEquals("xabcy", input.document.name);
    }

    @Test
    public void tagsParseWithAnEmptyValueAValuelessAttributeOrASlash() {
        // An attribute with nothing after its equals sign reads as an empty string.
        assertEquals("", HtmlTag.parse("<FONT COLOR=>").getAttribute("color"));
        // The valueless CHECKED must not swallow the NAME attribute that follows it.
        assertEquals("x", HtmlTag.parse("<INPUT CHECKED NAME=x>").getAttribute("name"));
        // The self-closing slash is not part of the tag name.
        assertEquals("BR", HtmlTag.parse("<BR/>").tagName);
    }

    @Test
    public void markupThatCannotBeShownLeavesTheRestLaidOut() {
        // Contains a stray closing tag, an IMG with no source, a percent width and a three-digit
        // colour.
        transcript.appendHtml("</UL>a<IMG>b<IMG SRC=\"icons/smile.gif\" WIDTH=\"50%\">c<FONT COLOR=#abc>d</FONT>");
        waitForLayout(transcript);
        // The IMG with no source shows nothing, and the smiley image shows as a single tab token
        // between b and c.
        assertTrue(shown(transcript), shown(transcript).contains("ab\tcd"));

        HtmlPanel pane = new HtmlPanel(ClientApp.getApplet(), false, "ab<c");
        Frame frame = new Frame();
        frame.add(pane);
        frame.setSize(200, 100);
        frame.setVisible(true);
        waitForLayout(pane.view);
        // A lone "<" with no closing ">" is shown as text, followed by the end mark.
        assertEquals("ab<c\0", shown(pane));
    }

    @Test
    public void tagsStyleTheirTextByWholeName() {
        transcript.appendHtml("<INS>n</INS><SUB>u</SUB><I>i</I><BIG>g</BIG><INS><B><S>s</S>y</B></INS>");
        waitForLayout(transcript);
        // INS must not be read as S, and SUB must not be read as B.
        assertFalse(token('n').isStrike());
        assertFalse(token('u').isBold());
        assertTrue(token('i').isItalic());
        // BIG raises the window's 12-point font to 14.
        assertEquals(14, token('g').style.getFont().getSize());
        // "y" is inside B and INS but after S has closed, so it is not struck.
        assertFalse(token('y').isStrike());
    }
}
