// Stand-in for the GrowingIO SDK: user data and events are accepted and dropped.
package com.growingio.android.sdk.collection;

import android.content.Context;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Context context, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
    }

    public void clearUserId() {
    }

    public void setAppVariable(String key, String value) {
    }

    public void track(String eventId, JSONObject variables) {
    }
}
