package com.evnozo.Interlocution.entity;

/** A user's profile on a social network: gender 1 male, 2 female, 0 unknown. */
public class RemoteUserInfo {

    private String avatar;
    private String name;
    private String nickname;
    private int gender;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }
}
