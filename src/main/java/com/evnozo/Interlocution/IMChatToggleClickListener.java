/*
 * Fixes a boolean at construction and passes it, with the clicked view, to
 * IMChatActivity.onToggleClick after the click is reported to VdsAgent. The value is not read from
 * the view, so a different state needs a new listener.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class IMChatToggleClickListener implements View.OnClickListener {
    private final IMChatActivity activity;
    private final boolean checked;

    IMChatToggleClickListener(IMChatActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onToggleClick(checked, v);
    }
}
