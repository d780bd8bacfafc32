// Stand-in for the NIM SDK: one entry of an account's recent contacts.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The NIM SDK's RecentContact is an interface; this stub is a class built directly.
 */
public class RecentContact {
    private final String contactId;
    private final IMMessage last;
    private final int unreadCount;

    public RecentContact(String contactId, IMMessage last, int unreadCount) {
        this.contactId = contactId;
        this.last = last;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContent() {
        return last.getContent();
    }

    public MsgAttachment getAttachment() {
        return last.getAttachment();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public IMMessage getLastMessage() {
        return last;
    }
}
