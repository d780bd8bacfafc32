// Stand-in for the NIM SDK: the message service of the app's client (see NimCloud).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimCloud.setAttachmentParser(parser);
    }

    /** Messages from the chatting account arrive already read. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimCloud.app().setChattingAccount(account);
    }

    public int getTotalUnreadCount() {
        return NimCloud.app().getTotalUnreadCount();
    }

    /** Code 200, or 408 when the app's client is not logged in. */
    public InvocationFuture<Void> sendMessage(IMMessage message) {
        return new InvocationFuture<>(NimCloud.app().sendMessage(message), null);
    }

    /** The latest limit messages of the session with account, oldest first. */
    public List<IMMessage> queryMessageList(String account, SessionTypeEnum sessionType, int limit) {
        List<IMMessage> all = NimCloud.app().history(account);
        return all.subList(Math.max(0, all.size() - limit), all.size());
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimCloud.app().clearUnreadCount(account);
    }

    /** Latest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        return NimCloud.app().recentContacts();
    }
}
