/*
 * Binds an Intent captured at construction to a view's click. Each click is first reported to
 * GrowingIO's VdsAgent, and then the stored Intent and the clicked view are handed to
 * TaskActions.onIntentAltClick.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CouponIntentAltClickListener implements View.OnClickListener {
    private final TaskCouponsActivity.TaskActions callback;
    private final Intent intent;

    CouponIntentAltClickListener(TaskCouponsActivity.TaskActions callback, Intent intent) {
        this.callback = callback;
        this.intent = intent;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        callback.onIntentAltClick(intent, v);
    }
}
