package com.evnozo.Interlocution.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply as plain JSON, read by key. It is also the app's EventBus event, named by its type.
 */
public class ApiResponse {

    private String type;
    private String body;
    private JSONObject data;

    public ApiResponse() {
        this.data = new JSONObject();
        this.body = "{}";
    }

    /** An event named type. */
    public ApiResponse(String type) {
        this();
        this.type = type;
    }

    public static ApiResponse parse(String body) throws JSONException {
        ApiResponse response = new ApiResponse();
        response.body = body;
        response.data = new JSONObject(body);
        response.type = response.data.optString("type", null);
        return response;
    }

    public String getType() {
        return type;
    }

    /** The value under key as text, "" when it is missing. */
    public String getString(String key) {
        Object value = data.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    public JSONObject getData() {
        return data;
    }

    public String getBody() {
        return body;
    }
}
