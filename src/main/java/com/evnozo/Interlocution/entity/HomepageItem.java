package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** A user's public profile: name, avatar, and the tag and label the server gives them. */
public class HomepageItem implements Serializable {

    private String name;
    private String avatar;
    private String userTag;
    private String userLabel;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getUserLabel() {
        return userLabel;
    }
}
