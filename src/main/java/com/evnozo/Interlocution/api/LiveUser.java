/*
 * Holds one user's room-facing data as plain fields behind getters and setters, with no shared
 * state and no required call order. Being Serializable, an instance can be passed whole between
 * screens in a Bundle.
 */
package com.evnozo.Interlocution.api;

import java.io.Serializable;

/** A user as a live room shows them: profile, level badges, and whether the signed-in user follows them. */
public class LiveUser implements Serializable {

    private Integer id;
    private String nickname;
    private String avatar;
    /**
     * Boxed, so a value that was never given stays null rather than false.
     */
    private Boolean followed;
    private String levelIcon;
    private int fansLevel;
    private int fansCount;
    private int userType;
    private String constellation;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * A null flag reads as not followed, so callers never hit a null unboxing here.
     */
    public boolean isFollowed() {
        return followed != null && followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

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

    /**
     * Fans count, user type and constellation have getters only, so they keep whatever values the
     * object was filled with.
     */
    public int getFansCount() {
        return fansCount;
    }

    public int getUserType() {
        return userType;
    }

    public String getConstellation() {
        return constellation;
    }
}
