package com.netease.nim.uikit.common.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

/**
 * Shows a custom message in a chat: the text of its CustomAttachment.
 */
public class MsgViewHolderCustom extends MsgViewHolderBase {
    @Override
    protected View inflateContentView() {
        return new TextView(context);
    }

    @Override
    protected void bindContentView() {
        ((TextView) view).setText(((CustomAttachment) message.getAttachment()).getText());
    }
}
