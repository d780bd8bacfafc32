/*
 * Passes an ImageView and a Button captured at construction, plus the clicked view, to
 * VoiceActivity.toggleAgree after the click is reported to GrowingIO's VdsAgent. The handler
 * receives those two widgets as they were given, and does not look them up from the clicked view.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class VoiceAgreeClickListener implements View.OnClickListener {
    private final VoiceActivity activity;
    private final ImageView imageView;
    private final Button button;

    VoiceAgreeClickListener(VoiceActivity activity, ImageView imageView, Button button) {
        this.activity = activity;
        this.imageView = imageView;
        this.button = button;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.toggleAgree(imageView, button, v);
    }
}
