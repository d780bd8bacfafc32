package com.evnozo.Interlocution.action;

import java.io.Serializable;

/** What a tapped push message asks the app to do: open its link. */
public class ActionData implements Serializable {

    private final String uri;

    public ActionData(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
