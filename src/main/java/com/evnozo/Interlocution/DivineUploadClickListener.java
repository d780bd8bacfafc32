/*
 * Carries an upload response, a TextView and a set of RelativeLayout params into a click handler.
 * Each click is first reported to GrowingIO's VdsAgent, and then those three values and the
 * clicked view go to CardUploadCallback.handleUploadClick.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.QiniuUploadResp;

final class DivineUploadClickListener implements View.OnClickListener {
    private final TarotDivineGameActivity.CardUploadCallback callback;
    private final QiniuUploadResp response;
    private final TextView textView;
    private final RelativeLayout.LayoutParams layoutParams;

    DivineUploadClickListener(TarotDivineGameActivity.CardUploadCallback callback, QiniuUploadResp response, TextView textView, RelativeLayout.LayoutParams layoutParams) {
        this.callback = callback;
        this.response = response;
        this.textView = textView;
        this.layoutParams = layoutParams;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The response, text view and layout params are the references captured at construction.
        // The handler does not look them up again from the clicked view, so a new response needs a
        // new listener.
        callback.handleUploadClick(response, textView, layoutParams, v);
    }
}
