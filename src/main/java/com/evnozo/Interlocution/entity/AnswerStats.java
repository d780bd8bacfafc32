package com.evnozo.Interlocution.entity;

import java.util.ArrayList;

/** A master's record in one kind of service: count, share of good ratings (%), the tags given and, for audio, a sample. */
public class AnswerStats {

    private int duration;
    private String audioUrl;
    private ArrayList<AnswerMark> marks;
    private int count;
    private int goodRate;

    public int getDuration() {
        return duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public ArrayList<AnswerMark> getMarks() {
        return marks;
    }

    public int getCount() {
        return count;
    }

    public int getGoodRate() {
        return goodRate;
    }
}
