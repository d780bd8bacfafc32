package com.evnozo.Interlocution.entity;

/** A button of a server dialog: its text and the link it opens. */
public class DialogButton {

    private String text;
    private String action;

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }
}
