// Stand-in for the NIM UIKit: shows one chat message in a view it makes once and binds per message.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected Context context;
    protected IMMessage message;
    protected View view;

    public View getView(Context context, IMMessage message) {
        this.context = context;
        this.message = message;
        if (view == null) {
            view = inflateContentView();
        }
        bindContentView();
        return view;
    }

    protected abstract View inflateContentView();

    protected abstract void bindContentView();
}
