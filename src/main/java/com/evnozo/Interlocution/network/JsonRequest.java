/*
 * Wraps an org.json JSONObject that callers fill with string pairs through chained put calls and
 * hand to NetworkManager through toJson.
 */
package com.evnozo.Interlocution.network;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON request body. */
public class JsonRequest {

    private final JSONObject body;

    public JsonRequest() {
        body = new JSONObject();
    }

    public JsonRequest(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        body = parsed;
    }

    public JsonRequest put(String key, String value) {
        try {
            body.put(key, value);
        } catch (JSONException ignored) {
            // a null key is dropped, as org.json drops a null value
        }
        return this;
    }

    /**
     * Returns the live object, not a copy, so later put calls show up in it.
     */
    public JSONObject toJson() {
        return body;
    }

    @Override
    public String toString() {
        return body.toString();
    }
}
