/*
 * Builds and shows a modal AWT dialog that either displays a message or collects form input, then
 * reports which button closed it. Callers add fields and buttons first and then call one of the
 * show methods, because showDialog lays out the panels at that point. The fields, buttons and
 * values Vectors hold the form's state; FormField reads list item values back through getValues. A
 * click, Escape or closing the window goes through actionPerformed, which notifies the optional
 * ActionListener and then calls closeDialog, while Enter calls closeDialog directly. closeDialog
 * disposes the windows and, for a button registered with a method name, calls that public
 * one-String method on the owner with the answer XML.
 */
package com.xml;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

public class FormDialog implements FocusListener, KeyListener, WindowListener, ActionListener, Runnable {
    private int fieldCount = 0;
    /**
     * A negative locationX means the dialog is centred on the screen; otherwise locationX and
     * locationY are used as given.
     */
    private int locationX = -1;
    private int locationY = -1;
    /**
     * This is the target of the reflective callback. When it is a Frame it also parents the
     * dialog, and when it is an ActionListener it receives every action event.
     */
    private Object owner;
    /**
     * Holds the submitted value of each list item, in the order addList added them; FormField maps
     * selected indexes into it.
     */
    private Vector values = null;
    private Vector buttons = null;
    private Vector fields = null;
    private String title;
    private Panel fieldPanel = new Panel();
    private Panel buttonPanel = new Panel();
    private Panel listPanel = null;
    private Color background;
    private Font font;
    private Font boldFont;
    /**
     * Holds the label of the button that has keyboard focus, or "" when none does; Enter prefers
     * it over defaultButton.
     */
    private String focusedButton = "";
    private String defaultButton = "";
    /**
     * True when showDialog created frame itself, so closeDialog must dispose of it too.
     */
    private boolean ownFrame;
    private Frame frame;
    private Dialog dialog;
    /**
     * This command is sent when Escape is pressed or the window is closed.
     */
    private String closeCommand = "close";
    private ActionListener actionListener;

    /**
     * Package-level access that FormField uses to turn a selected list index into its submitted
     * value.
     */
    static Vector getValues(FormDialog form) {
        return form.values;
    }

    /**
     * Width and height are raised separately: a packed 150x80 dialog with a 200x100 minimum
     * becomes 200x100, and a 250x80 one becomes 250x100.
     */
    private void ensureMinSize(Component component, int minWidth, int minHeight) {
        if (component.getSize().width < minWidth) {
            component.setSize(minWidth, component.getSize().height);
        }

        if (component.getSize().height < minHeight) {
            component.setSize(component.getSize().width, minHeight);
        }

    }

    /**
     * The window is shrunk to fit the screen before it is placed, so the centring offsets are
     * never negative. A 300x200 window on a 1024x768 screen lands at (362, 284).
     */
    private void centerWindow(Window window) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (screenSize.width < window.getSize().width) {
            window.setSize(screenSize.width, window.getSize().height);
        }

        if (screenSize.height < window.getSize().height) {
            window.setSize(window.getSize().width, screenSize.height);
        }

        // Only locationX is tested, so any non-negative x fixes the position whatever y holds.
        if (this.locationX >= 0) {
            window.setLocation(this.locationX, this.locationY);
        } else {
            window.setLocation((screenSize.width - window.getSize().width) / 2, (screenSize.height - window.getSize().height) / 2);
        }

    }

    private GridBagConstraints createConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        // Non-zero weights let the cells share spare space instead of clustering in the middle of
        // the panel.
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.gridheight = 1;
        constraints.insets = new Insets(4, 4, 4, 4);
        // Controls keep their size and sit at the left.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        return constraints;
    }

    /**
     * Lays the text out as labels: a blank label, one label per line split on '\n', then a
     * trailing blank label. "a\nb" gives four labels, and an empty text gives just the two blanks.
     */
    private void addLabels(String text, Container container) {
        GridBagConstraints constraints = this.createConstraints();
        // Each label takes a row of its own.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // Message labels drop the 4-pixel insets so the lines sit close together.
        constraints.insets = new Insets(0, 0, 0, 0);
        GridBagLayout layout = (GridBagLayout)container.getLayout();
        Label label = new Label();
        label.setBackground(this.background);
        layout.setConstraints(label, constraints);
        container.add(label);
        // Centred applies to the message lines added after the first blank label.
        constraints.anchor = GridBagConstraints.CENTER;

        while(text.length() > 0) {
            int newline = text.indexOf('\n');
            String line;
            if (newline >= 0) {
                line = text.substring(0, newline);
                // The newline itself is dropped, and a trailing '\n' ends the loop without adding
                // an empty line label.
                text = text.substring(newline + 1);
            } else {
                line = text;
                text = "";
            }

            label = new Label(line);
            label.setBackground(this.background);
            layout.setConstraints(label, constraints);
            container.add(label);
        }

        label = new Label();
        label.setBackground(this.background);
        layout.setConstraints(label, constraints);
        container.add(label);
    }

    private Panel createMessagePanel(String text) {
        Panel panel = new Panel();
        panel.setBackground(this.background);
        panel.setLayout(new GridBagLayout());
        this.addLabels(text, panel);
        return panel;
    }

    /**
     * Fields come in insertion order, hidden ones included, and only their values are
     * entity-encoded: field "user" holding "a&b" closed with OK gives
     * "<Answer><user>a&amp;b</user><Button>OK</Button></Answer>".
     */
    private String buildAnswerXml(String button) {
        XmlEntityCodec codec = new XmlEntityCodec();
        String answer = "<Answer>";

        for(Enumeration elements = this.fields.elements(); elements.hasMoreElements(); ) {
            FormField field = (FormField)elements.nextElement();
            answer = answer + "<" + field.getName() + ">" + codec.convertEntities(field.getValue(), false) + "</" + field.getName() + ">";
        }

        answer = answer + "<Button>" + button + "</Button>";
        answer = answer + "</Answer>";
        return answer;
    }

    // Calls the owner's method registered for the button, passing the answer XML.
    private void invokeCallback(String command) {
        // Only the first button whose command matches and that has a method name is used. Buttons
        // added with "" never trigger a callback, and a command that no button carries, such as
        // the default close command, does nothing here.
        Enumeration elements = this.buttons.elements();

        while(elements.hasMoreElements()) {
            FormButton button = (FormButton)elements.nextElement();
            if (button.getCommand().equals(command) && button.getMethodName().length() > 0) {
                try {
                    Class[] parameterTypes = new Class[]{String.class};
                    Object[] arguments = new Object[]{this.buildAnswerXml(command)};
                    // getMethod finds only a public method taking one String, on the owner's class
                    // or a superclass. Any failure, including an exception thrown inside the
                    // callback, is printed and not rethrown.
                    Method method = this.owner.getClass().getMethod(button.getMethodName(), parameterTypes);
                    method.invoke(this.owner, arguments);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
        }

    }

    private void closeDialog(String command) {
        // The dialog is hidden and disposed before the callback runs, so it is already gone when
        // the owner's method is called.
        this.dialog.setVisible(false);
        this.dialog.dispose();
        // A frame passed in by the caller is not disposed.
        if (this.ownFrame) {
            this.frame.dispose();
        }

        if (this.owner != null) {
            this.invokeCallback(command);
        }

    }

    private void showDialog(String message, boolean showForm) {
        // Without a parent frame, an unshown Frame is created to own the modal dialog, and
        // closeDialog disposes of it later.
        if (this.frame == null) {
            this.frame = new Frame();
            this.ownFrame = true;
        } else {
            this.ownFrame = false;
        }

        // true makes the dialog modal.
        this.dialog = new Dialog(this.frame, true);
        this.dialog.addWindowListener(this);
        this.dialog.addKeyListener(this);
        this.dialog.setTitle(this.title);
        this.dialog.setLayout(new BorderLayout(5, 5));
        this.dialog.setBackground(this.background);
        this.dialog.setFont(this.font);
        // Completes the two-row button grid. The constructor's filler plus n buttons give n+2
        // columns, so this filler ends the top row (filler, buttons, filler) and the n+2 spacers
        // fill a blank second row. With Yes and No, that is four cells per row.
        Label filler = new Label();
        filler.setBackground(this.background);
        this.buttonPanel.add(filler);
        int columns = ((GridLayout)this.buttonPanel.getLayout()).getColumns();

        while(columns-- > 0) {
            Label spacer = new Label();
            spacer.setBackground(this.background);
            this.buttonPanel.add(spacer);
        }

        if (showForm) {
            // A list takes the stretchable Center area under the fields. Otherwise a blank row is
            // added below the fields, which then take Center.
            if (this.listPanel != null) {
                this.dialog.add("North", this.fieldPanel);
                this.dialog.add("Center", this.listPanel);
            } else {
                this.addPlainLabel("");
                this.dialog.add("Center", this.fieldPanel);
            }
        } else {
            Panel messagePanel = this.createMessagePanel(" " + message);
            messagePanel.setBackground(this.background);
            this.dialog.add("Center", messagePanel);
        }

        this.dialog.add("South", this.buttonPanel);
        // pack sizes the dialog to its contents before the minimum size and the screen limits are
        // applied.
        this.dialog.pack();
        this.dialog.setBackground(this.background);
        this.ensureMinSize(this.dialog, 200, 100);
        this.centerWindow(this.dialog);
        (new Thread(this)).start();
    }

    /**
     * Returns the value of the first field with that name, hidden fields included, read live from
     * its component; returns "" when no field has that name.
     */
    public String getFieldValue(String name) {
        Enumeration elements = this.fields.elements();

        FormField field;
        do {
            if (!elements.hasMoreElements()) {
                return "";
            }

            field = (FormField)elements.nextElement();
        } while(!field.getName().equals(name));

        return field.getValue();
    }

    public void showYesNo(String message) {
        // Neither button gets a method name and no default button is set. The owner hears only
        // through its ActionListener, and Enter acts only while Yes or No has focus.
        this.addButton("Yes", "");
        this.addButton("No", "");
        this.showMessage(message);
    }

    public void showOk(String message) {
        this.addButton("OK", "");
        this.defaultButton = "OK";
        this.showMessage(message);
    }

    public void showMessage(String message) {
        this.showDialog(message, false);
    }

    public void show() {
        this.showDialog("", true);
    }

    public void addHidden(String name, String value) {
        // A hidden field has no component, so getValue returns the stored value unchanged, and the
        // field still appears in the answer XML.
        FormField field = new FormField(this, "", value, name, "Hidden", true, null);
        this.fields.addElement(field);
    }

    public void addList(String label, String name, String itemsXml, int rows, boolean multiple) {
        // The caption goes into the field grid, while the list gets a panel of its own; each call
        // replaces listPanel.
        this.addPlainLabel(label);
        List list = new List(rows);
        if (multiple) {
            list.setMultipleMode(true);
        }

        XmlTagParser itemParser = new XmlTagParser();
        XmlTagParser valueParser = new XmlTagParser();

        String item;
        // getTagValue reads the first Item from the top, then getNextTagValue continues from the
        // parser's cursor. The loop stops at the first Item whose content is empty, or when no
        // Items remain.
        for(item = itemParser.getTagValue(itemsXml, "Item"); item.length() > 0; item = itemParser.getNextTagValue(itemsXml, "Item")) {
            String display = valueParser.getTagValue(item, "Display");
            list.addItem(display);
            String value = valueParser.getTagValue(item, "Value");
            // An item without a Value submits its Display text: Red with Value r and Blue with no
            // Value show as Red and Blue and submit r and Blue.
            if (value.length() > 0) {
                this.values.addElement(value);
            } else {
                this.values.addElement(display);
            }
        }

        this.listPanel = new Panel();
        this.listPanel.setLayout(new GridLayout(1, 1));
        this.listPanel.setBackground(this.background);
        this.listPanel.add(list);
        FormField field = new FormField(this, label, "", name, "list", false, list);
        this.fields.addElement(field);
        // The first item is preselected only when there are two or more items.
        if (list.getItemCount() > 1) {
            list.select(0);
        }

    }

    public void addList(String label, String name, String itemsXml, int rows) {
        this.addList(label, name, itemsXml, rows, false);
    }

    public void addLabel(String text, boolean bold) {
        Label label = new Label(" " + text);
        if (bold) {
            label.setFont(this.boldFont);
        }

        label.setBackground(this.background);
        // fieldPanel stacks everything in one column, so each label adds one row.
        GridLayout layout = (GridLayout)this.fieldPanel.getLayout();
        layout.setRows(layout.getRows() + 1);
        this.fieldPanel.setLayout(layout);
        this.fieldPanel.add(label);
    }

    public void addPlainLabel(String text) {
        this.addLabel(text, false);
    }

    // invalidChars is kept as the text field's name and checked in keyTyped
    public void addTextField(String label, String name, String value, boolean editable, boolean password, String invalidChars) {
        Label labelComponent = new Label(" " + label);
        Label valueLabel = new Label(" " + value);
        labelComponent.setBackground(this.background);
        TextField textField = new TextField(value, 50);
        FormField field;
        if (editable) {
            // fieldCount gives each editable field a distinct type: "ff0", "ff1" and so on.
            field = new FormField(this, label, value, name, "ff" + this.fieldCount++, false, textField);
            this.fields.addElement(field);
            textField.setBackground(Color.white);
            textField.addKeyListener(this);
            textField.setName(invalidChars);
            if (password) {
                textField.setEchoChar('*');
            }
        } else {
            valueLabel.setBackground(this.background);
            // A read-only field shows its value as a label and is also stored as a hidden field,
            // so it still reaches the answer XML under its name.
            this.addHidden(name, value);
        }

        GridLayout layout = (GridLayout)this.fieldPanel.getLayout();
        // The grid starts with one empty row, so the first field's label and box fill it plus one
        // added row. Later fields add two rows each, which keeps the label above the box in a
        // single column.
        if (layout.getRows() == 1) {
            layout.setRows(layout.getRows() + 1);
        } else {
            layout.setRows(layout.getRows() + 2);
        }

        this.fieldPanel.setLayout(layout);
        this.fieldPanel.add(labelComponent);
        if (editable) {
            this.fieldPanel.add(textField);
        } else {
            this.fieldPanel.add(valueLabel);
        }

    }

    public void addTextField(String label, String name, String value, boolean editable, boolean password) {
        this.addTextField(label, name, value, editable, password, null);
    }

    public void addTextField(String label, String name, String value) {
        this.addTextField(label, name, value, true, false, null);
    }

    public void addBlankField(String label, String name) {
        this.addTextField(label, name, "", true, false, null);
    }

    public void addNamedField(String name) {
        this.addTextField(name, name, "", true, false, null);
    }

    public void setDefaultButton(String defaultButton) {
        // Enter closes the dialog with this command when no button has focus.
        this.defaultButton = defaultButton;
    }

    public void addButton(String label, String methodName) {
        Button button = new Button(label);
        // The label doubles as the action command, which invokeCallback, focusedButton and
        // defaultButton all compare against.
        button.setActionCommand(label);
        button.addActionListener(this);
        button.addKeyListener(this);
        button.addFocusListener(this);
        GridLayout layout = (GridLayout)this.buttonPanel.getLayout();
        layout.setColumns(layout.getColumns() + 1);
        this.buttonPanel.setLayout(layout);
        this.buttonPanel.add(button);
        FormButton formButton = new FormButton(this, label, methodName);
        this.buttons.addElement(formButton);
    }

    public void addSimpleButton(String label) {
        this.addButton(label, "");
    }

    public void setLocation(int x, int y) {
        // A negative x restores centring.
        this.locationX = x;
        this.locationY = y;
    }

    public void setCloseCommand(String closeCommand) {
        this.closeCommand = closeCommand;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    /**
     * Closing the window is treated like Escape.
     */
    public void windowClosing(WindowEvent event) {
        this.cancel();
    }

    private void cancel() {
        // The event's source is this FormDialog rather than a Button.
        this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.closeCommand));
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyPressed(KeyEvent event) {
        // Escape goes through actionPerformed, but Enter calls closeDialog directly, so the
        // ActionListener is not told. Enter uses the focused button's label first, then
        // defaultButton, and does nothing when both are empty.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.cancel();
        } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            if (this.focusedButton.length() > 0) {
                this.closeDialog(this.focusedButton);
            } else if (this.defaultButton.length() > 0) {
                this.closeDialog(this.defaultButton);
            }
        }

    }

    public void keyTyped(KeyEvent event) {
        Object source = event.getSource();
        // This listener is also on the dialog and its buttons; only text fields are checked.
        if (source instanceof TextField) {
            TextField textField = (TextField)source;
            String invalidChars = textField.getName();
            if (invalidChars != null) {
                String typed = String.valueOf(event.getKeyChar());
                // A character listed in the field's name is refused. If the text already ends with
                // it, that character is removed, the key is consumed, and an OK-only error dialog
                // opens at this dialog's position. With "<>" as the list, typing '<' leaves the
                // text as it was.
                if (invalidChars.indexOf(typed) > -1) {
                    String text = textField.getText();
                    if (text != null && text.endsWith(typed)) {
                        textField.setText(text.substring(0, text.length() - 1));
                        textField.setCaretPosition(textField.getText().length());
                    }

                    event.consume();
                    // A null owner means the error dialog makes no callback and creates its own
                    // Frame.
                    FormDialog errorDialog = new FormDialog(null, this.background, this.font, "ERROR");
                    errorDialog.setLocation(this.locationX, this.locationY);
                    errorDialog.showOk("Invalid character");
                }
            }
        }

    }

    public void actionPerformed(ActionEvent event) {
        // The listener hears the event before the dialog closes and before the owner's method is
        // called.
        if (this.actionListener != null) {
            this.actionListener.actionPerformed(event);
        }

        this.closeDialog(event.getActionCommand());
    }

    public void focusLost(FocusEvent event) {
        this.focusedButton = "";
    }

    public void focusGained(FocusEvent event) {
        // Only Buttons register this listener, so the cast holds; a button's label is also its
        // command.
        this.focusedButton = ((Button)event.getComponent()).getLabel();
    }

    public void run() {
        // Runs on its own thread because setVisible on a modal dialog blocks until the dialog
        // closes. The show methods therefore return at once, and results arrive through the
        // listener and the callback.
        this.dialog.setVisible(true);
    }

    public FormDialog(Object owner, Color background, Font font, String title) {
        // An owner that is a Frame becomes the dialog's parent, so no Frame of its own is created.
        this.owner = owner;
        if (owner instanceof Frame) {
            this.setFrame((Frame)owner);
        }

        if (owner instanceof ActionListener) {
            this.setActionListener((ActionListener)owner);
        }

        this.font = font;
        // font must not be null.
        this.boldFont = new Font(this.font.getName(), Font.BOLD, this.font.getSize());
        this.background = background;
        this.title = title;
        // Starts with one row and any number of columns; addLabel and addTextField raise the row
        // count as they add components.
        GridLayout layout = new GridLayout(1, 0);
        this.fieldPanel.setLayout(layout);
        this.fieldPanel.setBackground(this.background);
        // Two rows with a 5-pixel gap between columns; addButton raises the column count and
        // showDialog pads the grid.
        layout = new GridLayout(2, 2, 5, 0);
        this.buttonPanel.setLayout(layout);
        this.buttonPanel.setBackground(this.background);
        // This filler is the first cell of the top row, to the left of the buttons.
        Label filler = new Label();
        filler.setBackground(this.background);
        this.buttonPanel.add(filler);
        this.fields = new Vector(20, 10);
        this.buttons = new Vector(10, 10);
        this.values = new Vector(20, 10);
    }
}
