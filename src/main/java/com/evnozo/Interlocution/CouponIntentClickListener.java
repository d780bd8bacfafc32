/*
 * Binds an Intent captured at construction to a view's click. Each click is first reported to
 * GrowingIO's VdsAgent, and then the stored Intent and the clicked view go to
 * TaskActions.onIntentClick.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CouponIntentClickListener implements View.OnClickListener {
    private final TaskCouponsActivity.TaskActions callback;
    private final Intent intent;

    CouponIntentClickListener(TaskCouponsActivity.TaskActions callback, Intent intent) {
        this.callback = callback;
        this.intent = intent;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        callback.onIntentClick(intent, v);
    }
}
