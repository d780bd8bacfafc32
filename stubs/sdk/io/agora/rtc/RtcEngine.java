// Stand-in for Agora RTC: channel membership, roles and mutes between the engines of this process
// (through RtcHub); no audio or video. Members other than join, leave, role and mute only answer 0.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final int ROLE_BROADCASTER = 1;
    private static final int ROLE_AUDIENCE = 2;
    private static final int PROFILE_COMMUNICATION = 0;

    /** The engine made by create(), which destroy() releases. */
    static RtcEngine instance;

    private IRtcEngineEventHandler handler;
    String channel;
    int uid;
    private long joinedAt;
    private int profile = PROFILE_COMMUNICATION;
    private int role = ROLE_AUDIENCE;
    private boolean video;
    private boolean audioMuted;

    RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and appId are ignored and creation cannot fail; the engine only tracks channel
     * membership within this process.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return instance = new RtcEngine(handler);
    }

    public static void destroy() {
        if (instance == null) return;
        if (instance.channel != null) instance.quit();
        instance.handler = null;
        instance = null;
    }

    /**
     * A bare SurfaceView that no video is ever drawn into.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        this.profile = profile;
        return 0;
    }

    /** Reports the join to this engine and, both ways, the users the other side can see. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) return -1;
        channel = channelName;
        uid = optionalUid;
        joinedAt = SystemClock.elapsedRealtime();
        List<RtcEngine> in = RtcHub.channels.get(channelName);
        if (in == null) RtcHub.channels.put(channelName, in = new ArrayList<>());
        emit(h -> h.onJoinChannelSuccess(channelName, optionalUid, 0));
        for (RtcEngine other : in) {
            see(other);
            other.see(this);
        }
        in.add(this);
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        quit();
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        emit(h -> h.onLeaveChannel(stats));
        return 0;
    }

    /** In a live channel only broadcasters are seen: a role change there shows or hides this user. */
    public int setClientRole(int role) {
        if (role == this.role) return 0;
        int oldRole = this.role;
        boolean wasSeen = seen();
        this.role = role;
        if (channel == null) return 0;
        emit(h -> h.onClientRoleChanged(oldRole, role));
        if (wasSeen == seen()) return 0;
        for (RtcEngine other : others()) {
            if (seen()) other.see(this);
            else other.emit(h -> h.onUserOffline(uid, 2));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        if (channel != null && seen()) {
            for (RtcEngine other : others()) other.emit(h -> h.onUserMuteAudio(uid, muted));
        }
        return 0;
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int disableVideo() {
        video = false;
        return 0;
    }

    /**
     * Like the other members down to setLogFileSize, this only returns 0; no audio, video,
     * routing, volume, beauty, camera, token or log setting takes effect.
     */
    public int enableAudio() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setLocalVoiceChanger(int voiceChanger) {
        return 0;
    }

    public int renewToken(String token) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFileSize(int fileSizeInKBytes) {
        return 0;
    }

    private boolean seen() {
        return profile == PROFILE_COMMUNICATION || role == ROLE_BROADCASTER;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> list = new ArrayList<>(RtcHub.channels.get(channel));
        list.remove(this);
        return list;
    }

    /** Tells this engine about another user in its channel, if that user is seen. */
    private void see(RtcEngine other) {
        if (!other.seen()) return;
        int otherUid = other.uid;
        emit(h -> h.onUserJoined(otherUid, 0));
        if (other.audioMuted) emit(h -> h.onUserMuteAudio(otherUid, true));
        if (other.video) emit(h -> h.onRemoteVideoStateChanged(otherUid, 1, 0, 0));
    }

    private void quit() {
        List<RtcEngine> in = RtcHub.channels.get(channel);
        in.remove(this);
        if (in.isEmpty()) RtcHub.channels.remove(channel);
        if (seen()) for (RtcEngine other : in) other.emit(h -> h.onUserOffline(uid, 0));
        channel = null;
    }

    /**
     * Events go to the main looper and are dropped once destroy() clears the handler, whereas
     * Agora calls its handler on its own thread.
     */
    private void emit(Consumer<IRtcEngineEventHandler> event) {
        RtcHub.post(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null) event.accept(h);
        });
    }
}
