/*
 * Ties one HomepageEntity, captured at construction, to a view's click. Each click is first
 * reported to GrowingIO's VdsAgent, and then that entity and the clicked view go to
 * HomepageActivity.onEntityActionClick.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.entity.HomepageEntity;

final class HomepageEntityActionClickListener implements View.OnClickListener {
    private final HomepageActivity activity;
    private final HomepageEntity item;

    HomepageEntityActionClickListener(HomepageActivity activity, HomepageEntity item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onEntityActionClick(item, v);
    }
}
