package com.evnozo.Interlocution.entity;

/** The sender's badges carried by a live message: level icon and fans level. */
public class MessageExtra {

    private String levelIcon;
    private int fansLevel;

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public int getFansLevel() {
        return fansLevel;
    }

    public void setFansLevel(int fansLevel) {
        this.fansLevel = fansLevel;
    }
}
