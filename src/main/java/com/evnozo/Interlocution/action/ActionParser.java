package com.evnozo.Interlocution.action;

import android.text.TextUtils;

import org.json.JSONObject;

/** Reads the custom field of a push message: JSON with the link to open under "uri". */
public class ActionParser {

    /** The message's action, or null when it names none. */
    public static ActionData parse(String custom) {
        if (TextUtils.isEmpty(custom)) {
            return null;
        }
        try {
            String uri = new JSONObject(custom).optString("uri");
            return TextUtils.isEmpty(uri) ? null : new ActionData(uri);
        } catch (Exception e) {
            return null;
        }
    }
}
