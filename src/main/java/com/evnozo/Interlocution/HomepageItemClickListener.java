/*
 * Ties one HomepageItem, captured at construction, to a view's click. Each click is first reported
 * to GrowingIO's VdsAgent, and then that item and the view go to HomepageActivity.onItemClick.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.entity.HomepageItem;

final class HomepageItemClickListener implements View.OnClickListener {
    private final HomepageActivity activity;
    private final HomepageItem item;

    HomepageItemClickListener(HomepageActivity activity, HomepageItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onItemClick(item, v);
    }
}
