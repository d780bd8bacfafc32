/*
 * A click listener that stores one VoiceActivity and passes each tap on its view, with that view,
 * to the activity's confirm handler.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Clicks go to activity.onWuguaConfirm after the GrowingIO agent records them.
 */
final class VoiceWuguaConfirmClickListener implements View.OnClickListener {
    private final VoiceActivity activity;

    /**
     * The activity is captured once; every later click goes to it unchanged.
     */
    VoiceWuguaConfirmClickListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The agent records the click first, so the record stands even if the confirm handler
        // throws.
        VdsAgent.onClick(this, v);
        activity.onWuguaConfirm(v);
    }
}
