/*
 * Routes a click on its view to WalletPayActivity.onBackClick, first handing the click to
 * GrowingIO's VdsAgent, so the click is recorded even if the handler throws.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class WalletPayBackClickListener implements View.OnClickListener {
    private final WalletPayActivity activity;

    WalletPayBackClickListener(WalletPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onBackClick(v);
    }
}
