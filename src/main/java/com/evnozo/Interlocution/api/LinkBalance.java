package com.evnozo.Interlocution.api;

/** The signed-in user's free link-mic time in a room: welfare seconds and seconds given by the anchor. */
public class LinkBalance {

    private boolean hasWelfare;
    private int freeSeconds;
    private int giftSeconds;

    public boolean hasWelfare() {
        return hasWelfare;
    }

    public int getFreeSeconds() {
        return freeSeconds;
    }

    public int getGiftSeconds() {
        return giftSeconds;
    }
}
