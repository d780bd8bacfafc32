// Stand-in for the NIM UIKit: a tip message, centred text.
package com.netease.nim.uikit.business.session.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MsgViewHolderTip extends MsgViewHolderBase {
    @Override
    protected View inflateContentView() {
        // A plain TextView here, where the kit inflates a layout resource.
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    protected void bindContentView() {
        ((TextView) view).setText(message.getContent());
    }
}
