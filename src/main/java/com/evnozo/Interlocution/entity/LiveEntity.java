package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/**
 * One live room as a list entry and as the room screen opens it: its anchor, RTC channel and
 * token, the user's role in it (1 anchor, 2 audience), its kind (1 video, 2 voice), the video
 * encoder settings and the notice.
 */
public class LiveEntity implements Serializable {

    private int anchorUid;
    private String channel;
    private int role;
    private int liveType;
    private String token;
    private int width;
    private int height;
    private int frameRate;
    private int bitrate;
    private int orientationMode;
    private String notice;
    private String title;
    private String nickname;
    private String avatar;
    private int watchNumber;

    public int getAnchorUid() {
        return anchorUid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getRole() {
        return role;
    }

    public int getLiveType() {
        return liveType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getOrientationMode() {
        return orientationMode;
    }

    public String getNotice() {
        return notice;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getWatchNumber() {
        return watchNumber;
    }
}
