/*
 * Fixes a String at construction and passes it, with the clicked view, to
 * WalletPayActivity.onTextClick after the click is reported to VdsAgent. The text is not read from
 * the view, so different text needs a new listener.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class WalletPayTextClickListener implements View.OnClickListener {
    private final WalletPayActivity activity;
    private final String text;

    WalletPayTextClickListener(WalletPayActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onTextClick(text, v);
    }
}
