// Stand-in for the NIM UIKit: the kit's settings and registries; a chat screen reads them back.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();
    private static Class<? extends MsgViewHolderBase> tipHolder;
    private static SessionEventListener sessionListener;
    private static String account;

    /** Nothing to set up: the kit draws its views in code. */
    public static void init(Context context) {
    }

    /** No audio messages are played by this stand-in. */
    public static void setEarPhoneModeEnable(boolean enable) {
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment,
                                                 Class<? extends MsgViewHolderBase> holder) {
        holders.put(attachment, holder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> holder) {
        tipHolder = holder;
    }

    /** A new holder for a tip message or a registered attachment type, or null (plain messages). */
    public static MsgViewHolderBase createViewHolder(IMMessage message) {
        Class<? extends MsgViewHolderBase> type = message.getMsgType() == MsgTypeEnum.tip ? tipHolder
                : message.getAttachment() == null ? null : holders.get(message.getAttachment().getClass());
        try {
            return type == null ? null : type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setAccount(String accid) {
        account = accid;
    }

    public static String getAccount() {
        return account;
    }
}
