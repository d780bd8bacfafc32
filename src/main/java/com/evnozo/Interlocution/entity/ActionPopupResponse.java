package com.evnozo.Interlocution.entity;

/** The popup for a place in the app, or none. */
public class ActionPopupResponse {

    private ActionPopup popup;

    public ActionPopup getPopup() {
        return popup;
    }
}
