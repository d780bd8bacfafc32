/*
 * Routes a click on its view to TaskCouponsActivity.onBackClick, first handing the click to
 * GrowingIO's VdsAgent, so the click is recorded even if the handler then throws.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CouponBackClickListener implements View.OnClickListener {
    private final TaskCouponsActivity activity;

    CouponBackClickListener(TaskCouponsActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onBackClick(v);
    }
}
