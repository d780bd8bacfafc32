/*
 * init must run first, because it creates the engine; every engine call afterwards is guarded, so
 * before init or after release those calls do nothing or return -1. The video view exists only for
 * video rooms. The join methods set the client role before joining, and for a broadcaster they
 * bind the local preview to that one view, which setupRemoteVideo reuses on a viewer's side. Until
 * waitingRtmJoin is set false from outside, sendMessage only overwrites pendingMessage. Beauty
 * settings build up in one held BeautyOptions and are applied whenever enableBeauty runs.
 */
package com.evnozo.Interlocution.utils.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.parser.LiveMessageParser;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.evnozo.Interlocution.utils.rtm.RtmManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

/**
 * A live room's media and messages: the RTC engine (live profile; video or voice), the video
 * view, beauty and voice effects, and sending room messages on the joined RTM channel. Messages
 * sent before the RTM channel is joined wait (the last one) in pendingMessage.
 */
public class LiveChatManager {

    /**
     * Codes handed to the engine: 1 is the live channel profile; among roles, 1 is broadcaster and
     * 2 audience, and any other role passed in is treated as audience.
     */
    private static final int PROFILE_LIVE = 1;
    private static final int ROLE_BROADCASTER = 1;
    private static final int ROLE_AUDIENCE = 2;

    /**
     * Public and true from the start: while it stays true, sendMessage stores the message instead
     * of sending it.
     */
    public boolean waitingRtmJoin = true;
    public LiveMessage pendingMessage;

    private Activity activity;
    private RtcEngine engine;
    private SurfaceView videoView;
    private String channel;
    private ProgressDialog loading;
    private final BeautyOptions beautyOptions = new BeautyOptions();

    public void init(Activity activity, int liveType, VideoEncoderConfiguration config, IRtcEngineEventHandler handler) {
        this.activity = activity;
        // The engine delivers all its events, volume reports included, to handler.
        engine = RtcEngine.create(activity, activity.getString(R.string.agora_app_id), handler);
        engine.setChannelProfile(PROFILE_LIVE);
        engine.enableAudio();
        // Volume reports come every 200 ms with a smoothing factor of 3.
        engine.enableAudioVolumeIndication(200, 3);
        // liveType 1 means a video room; otherwise video stays off and videoView stays null, so
        // getRemoteView returns null and the video setup calls skip.
        if (liveType == 1) {
            engine.enableVideo();
            engine.setVideoEncoderConfiguration(config);
            videoView = RtcEngine.CreateRendererView(activity);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** The anchor joins as broadcaster with the preview in the video view; a viewer as audience. */
    public void joinVideoChannel(String channel, int role, String token, int uid) {
        // The role is set before join so the engine joins with it.
        setClientRole(role == ROLE_BROADCASTER ? ROLE_BROADCASTER : ROLE_AUDIENCE);
        if (role == ROLE_BROADCASTER) {
            // Only the broadcaster previews itself, in the same view a viewer would use for the
            // remote video.
            setupLocalVideo(true, videoView, uid);
        }
        join(channel, token, uid);
    }

    public void joinAudioChannel(String channel, int role, String token, int uid) {
        setClientRole(role == ROLE_BROADCASTER ? ROLE_BROADCASTER : ROLE_AUDIENCE);
        join(channel, token, uid);
    }

    private void join(String channel, String token, int uid) {
        // channel is recorded even when there is no engine to join with.
        this.channel = channel;
        if (engine != null) {
            engine.joinChannel(token, channel, "", uid);
        }
    }

    public void sendMessage(LiveMessage message) {
        // Only the latest message survives: a second send before the RTM join replaces the first.
        if (waitingRtmJoin) {
            pendingMessage = message;
            return;
        }
        RtmClient client = RtmManager.getInstance().getMClient();
        if (client == null) {
            return;
        }
        // The message is serialized by LiveMessageParser, and both send callbacks do nothing, so a
        // failed send goes unreported.
        RtmMessage rtmMessage = client.createMessage(new LiveMessageParser().format(message));
        RtmManager.getInstance().sendMessage(rtmMessage, () -> null, code -> null);
    }

    public void showToast(String text) {
        // Skipped when there is no activity, the activity is finishing, or the text is empty.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(text)) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading(String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // One dialog is made lazily and reused; later calls only change its message.
        if (loading == null) {
            loading = new ProgressDialog(activity);
        }
        loading.setMessage(text);
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Each of these three returns -1 without an engine, else the engine's own return code.
     */
    public int setEnableSpeaker(boolean enabled) {
        return engine == null ? -1 : engine.setEnableSpeakerphone(enabled);
    }

    public int muteLocalAudio(boolean muted) {
        return engine == null ? -1 : engine.muteLocalAudioStream(muted);
    }

    public int setClientRole(int role) {
        return engine == null ? -1 : engine.setClientRole(role);
    }

    /** The video view: the anchor's preview on the anchor's side, the anchor's video on a viewer's. */
    public View getRemoteView() {
        return videoView;
    }

    public void setupRemoteVideo(int uid) {
        if (engine != null && videoView != null) {
            // Draws uid's video into the shared view, cropped to fill it.
            engine.setupRemoteVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }

    public void setupLocalVideo(boolean show, View view, int uid) {
        if (engine == null) {
            return;
        }
        // show false passes a null view, detaching local rendering, and then stops the preview.
        engine.setupLocalVideo(new VideoCanvas(show ? view : null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        if (!show) {
            engine.stopPreview();
        }
    }

    /** Quiets the room while another sound has the audio (speaking false), and restores it. */
    public void updateAudioVolume(boolean speaking) {
        if (engine != null) {
            // Both what is heard and what is recorded go to 100 while speaking is true and to 0
            // otherwise.
            engine.adjustPlaybackSignalVolume(speaking ? 100 : 0);
            engine.adjustRecordingSignalVolume(speaking ? 100 : 0);
        }
    }

    public void setBeautyOptions(BeautyOptions options) {
        // Copies the four levels into the held options rather than keeping the caller's object;
        // nothing reaches the engine until enableBeauty.
        beautyOptions.lighteningContrastLevel = options.lighteningContrastLevel;
        beautyOptions.lighteningLevel = options.lighteningLevel;
        beautyOptions.smoothnessLevel = options.smoothnessLevel;
        beautyOptions.rednessLevel = options.rednessLevel;
    }

    public void enableBeauty(boolean enabled) {
        if (engine != null) {
            engine.setBeautyEffectOptions(enabled, beautyOptions);
        }
    }

    /** One level of the beauty dialog, named by its seek bar's id. */
    public void setBeautyLevel(boolean enabled, float value, int seekBarId) {
        // An unknown id changes no level but still reapplies the options.
        if (seekBarId == R.id.seek_lightening) {
            beautyOptions.lighteningLevel = value;
        } else if (seekBarId == R.id.seek_smoothness) {
            beautyOptions.smoothnessLevel = value;
        } else if (seekBarId == R.id.seek_redness) {
            beautyOptions.rednessLevel = value;
        }
        enableBeauty(enabled);
    }

    /** The contrast style: 0 low, 1 middle, 2 high. */
    public void setBeautyStyle(boolean enabled, int level) {
        beautyOptions.lighteningContrastLevel = level;
        enableBeauty(enabled);
    }

    public void switchCamera() {
        if (engine != null) {
            engine.switchCamera();
        }
    }

    /** 0 the user's own voice, else one of the voice effects of LiveMagicVoieDialog. */
    public void setVoiceChanger(int index) {
        if (engine != null) {
            // index goes straight to the engine.
            engine.setLocalVoiceChanger(index);
        }
    }

    public void release() {
        hideLoading();
        if (engine != null) {
            // Leaves the channel before destroying the engine; engine is then nulled so later
            // calls hit their null checks.
            engine.leaveChannel();
            RtcEngine.destroy();
            engine = null;
        }
    }
}
