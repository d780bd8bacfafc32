/*
 * Ties one ChatRequest, captured at construction, to a view's click. Each click is first reported
 * to GrowingIO's VdsAgent, and then the request and the view go to IMChatHolder.onRequestClick,
 * not to the activity itself.
 */
package com.evnozo.Interlocution;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ChatRequest;

final class IMChatRequestClickListener implements View.OnClickListener {
    private final IMChatActivity.IMChatHolder holder;
    private final ChatRequest request;

    IMChatRequestClickListener(IMChatActivity.IMChatHolder holder, ChatRequest request) {
        this.holder = holder;
        this.request = request;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        holder.onRequestClick(request, v);
    }
}
