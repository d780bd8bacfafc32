package com.evnozo.Interlocution.entity;

/** A dialog the server asks the app to show, with up to two buttons. */
public class DialogInfo {

    private String title;
    private String message;
    private DialogButton positiveButton;
    private DialogButton negativeButton;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public DialogButton getPositiveButton() {
        return positiveButton;
    }

    public DialogButton getNegativeButton() {
        return negativeButton;
    }
}
