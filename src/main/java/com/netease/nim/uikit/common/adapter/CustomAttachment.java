package com.netease.nim.uikit.common.adapter;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * The attachment of the app's custom messages: a type and its JSON data, sent as {"type":..,"data":{..}}.
 */
public class CustomAttachment implements MsgAttachment {
    private final int type;
    private final JSONObject data;

    public CustomAttachment(int type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public JSONObject getData() {
        return data;
    }

    /** The text shown for the message: the data's "text". */
    public String getText() {
        return data == null ? "" : data.optString("text");
    }

    @Override
    public String toJson(boolean send) {
        return "{\"type\":" + type + ",\"data\":" + data + "}";
    }
}
