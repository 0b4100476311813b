/*
 * Pairs a button's action command, which FormDialog sets to its label, with the owner method name
 * that FormDialog invokes for that command.
 */
package com.xml;

public class FormButton {
    private String methodName;
    private String command;

    public String getMethodName() {
        return this.methodName;
    }

    public String getCommand() {
        return this.command;
    }

    public FormButton(FormDialog owner, String command, String methodName) {
        this.command = command;
        this.methodName = methodName;
    }
}
