/*
 * Carries a luck reading as read-only fields. Each getter returns its field as is, so any field
 * absent when the object was filled comes back null, the list of lucky hours included.
 */
package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.LuckyTime;

import java.util.ArrayList;

/** A new-year luck reading: who it is for, its keyword(s), wish, words and lucky hours. */
public class LuckyDetail {

    private String avatarUrl;
    private String name;
    private String keyword;
    private String keywords;
    private String jiyu;
    private String words;
    private ArrayList<LuckyTime> times;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getJiyu() {
        return jiyu;
    }

    public String getWords() {
        return words;
    }

    /**
     * The list itself is returned, not a copy, so changes a caller makes to it show in this
     * object.
     */
    public ArrayList<LuckyTime> getTimes() {
        return times;
    }
}
