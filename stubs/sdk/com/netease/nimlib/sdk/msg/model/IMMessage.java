// Stand-in for the NIM SDK: a message as one side of its session sees it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * The NIM SDK declares IMMessage as an interface whose instances come from MessageBuilder; this
 * stub is a concrete class built with its constructor, and getTime gives the local time of
 * construction.
 */
public class IMMessage implements Serializable {
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final MsgTypeEnum msgType;
    private final String content;
    private final String attachJson;
    private final transient MsgAttachment attachment;
    private final long time;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, String fromAccount, MsgTypeEnum msgType,
                     String content, MsgAttachment attachment) {
        this(sessionId, sessionType, fromAccount, msgType, content, attachment,
                attachment == null ? null : attachment.toJson(true), System.currentTimeMillis());
    }

    private IMMessage(String sessionId, SessionTypeEnum sessionType, String fromAccount, MsgTypeEnum msgType,
                      String content, MsgAttachment attachment, String attachJson, long time) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.attachJson = attachJson;
        this.time = time;
    }

    /** This message as its receiver sees it: the session is named by the sender, the attachment parsed from JSON. */
    public IMMessage received(MsgAttachmentParser parser) {
        return new IMMessage(fromAccount, sessionType, fromAccount, msgType, content,
                attachJson == null || parser == null ? null : parser.parse(attachJson), attachJson, time);
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** No user profiles are kept, so the nick is the account. */
    public String getFromNick() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }
}
