package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** A recorded voice blessing: the audio file and its length in seconds. */
public class MindVoiceInfo implements Serializable {

    private String filePath;
    private int duration;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
