/*
 * Holds the latest call-quality figures for one side of an RTC call. Each int field stays 0 and
 * muted stays false until its setter runs. The only setter that reads an engine object is
 * setAudioStats, and it keeps just the quality figure.
 */
package com.evnozo.Interlocution.entity;

import io.agora.rtc.IRtcEngineEventHandler;

/** The call-quality figures of one side of an RTC call, as the engine's callbacks report them. */
public class RtcQualityStats {

    /**
     * Whether this side's audio is muted, as last set through setMuted.
     */
    private boolean muted;
    private int audioQuality;
    private int txQuality;
    private int rxQuality;
    private int audioRoute;
    private int localAudioState;
    private int localAudioError;
    private int connectionState;
    private int connectionReason;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Keeps the audio quality of a remote-audio report. */
    public void setAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        // Only the quality field of the remote-audio report is copied; the report's other figures
        // are dropped, and stats must be non-null.
        audioQuality = stats.quality;
    }

    public int getAudioQuality() {
        return audioQuality;
    }

    public int getTxQuality() {
        return txQuality;
    }

    public void setTxQuality(int txQuality) {
        this.txQuality = txQuality;
    }

    public int getRxQuality() {
        return rxQuality;
    }

    public void setRxQuality(int rxQuality) {
        this.rxQuality = rxQuality;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public void setAudioRoute(int audioRoute) {
        this.audioRoute = audioRoute;
    }

    public int getLocalAudioState() {
        return localAudioState;
    }

    public void setLocalAudioState(int localAudioState) {
        this.localAudioState = localAudioState;
    }

    public int getLocalAudioError() {
        return localAudioError;
    }

    public void setLocalAudioError(int localAudioError) {
        this.localAudioError = localAudioError;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public int getConnectionReason() {
        return connectionReason;
    }

    public void setConnectionReason(int connectionReason) {
        this.connectionReason = connectionReason;
    }
}
