package com.netease.nim.uikit.common.adapter;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds a received custom message's CustomAttachment from its JSON; null when the JSON is not an object.
 */
public class CustomAttachParser implements MsgAttachmentParser {
    @Override
    public CustomAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new CustomAttachment(object.optInt("type"), object.optJSONObject("data"));
        } catch (JSONException e) {
            return null;
        }
    }
}
