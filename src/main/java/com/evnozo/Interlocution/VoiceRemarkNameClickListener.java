package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.utils.dialog.RemarkNickHelper;

/**
 * Each click passes the RemarkNickHelper captured at construction to activity.editRemarkName, not
 * one looked up when clicked.
 */
final class VoiceRemarkNameClickListener implements View.OnClickListener {
    private final VoiceActivity activity;
    private final RemarkNickHelper nickHelper;

    VoiceRemarkNameClickListener(VoiceActivity activity, RemarkNickHelper nickHelper) {
        this.activity = activity;
        this.nickHelper = nickHelper;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.editRemarkName(nickHelper, v);
    }
}
