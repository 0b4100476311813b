/*
 * Holds one form entry for FormDialog: its name, label, type and value, plus the AWT component it
 * is read from, if any. getValue refreshes the value from a TextField's text or a List's
 * selection; otherwise, as for hidden fields, it returns the stored value.
 */
package com.xml;

import java.awt.List;
import java.awt.TextField;

public class FormField {
    private final FormDialog owner;
    String label;
    String value;
    String name;
    String type;
    boolean dirty;
    Object component;

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        String selection;
        int i;
        if (this.component instanceof TextField) {
            this.value = ((TextField)this.component).getText();
        } else if (this.component instanceof List) {
            // Selected indexes map through the owner's item values and are joined with ":". With
            // values r, g and b and items 0 and 2 selected, the result is "r:b"; no selection
            // gives "".
            selection = "";
            int[] indexes = ((List)this.component).getSelectedIndexes();

            for(i = 0; i < indexes.length; ++i) {
                int index = indexes[i];
                if (i > 0) {
                    selection = selection + ":";
                }

                selection = selection + (String)FormDialog.getValues(this.owner).elementAt(index);
            }

            this.value = selection;
        }

        return this.value;
    }

    public FormField(FormDialog owner, String label, String value, String name, String type, boolean hidden, Object component) {
        this.owner = owner;
        this.label = "";
        this.value = "";
        this.name = "";
        this.type = "";
        this.dirty = false;
        this.component = null;
        this.label = label;
        this.value = value;
        this.name = name;
        this.type = type;
        this.component = component;
    }
}
