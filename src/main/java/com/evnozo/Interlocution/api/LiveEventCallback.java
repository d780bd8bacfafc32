package com.evnozo.Interlocution.api;

import android.view.View;

import com.evnozo.Interlocution.entity.LiveMessage;

/** What a live room's channel fragment tells the screen hosting it. */
public interface LiveEventCallback {

    /** The video view to show full screen (the anchor's, or the anchor's own preview). */
    void onRemoteVideo(View view);

    void onJoinChannel(String channel, int uid);

    void onLiveError(String message);

    void onMessage(LiveMessage message);

    /** A voice room's new background picture. */
    void onBackgroundChanged(String url);
}
