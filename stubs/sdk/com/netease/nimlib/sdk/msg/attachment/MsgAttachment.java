// Stand-in for the NIM SDK: the attachment of a custom message, sent as JSON.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
