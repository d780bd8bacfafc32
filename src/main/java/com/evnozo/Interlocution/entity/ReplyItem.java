/*
 * Holds one pending question: its id, the asker's nickname and avatar, the question text, its
 * price and date. The class exposes getters only, with no setters or constructor that fill the
 * fields.
 */
package com.evnozo.Interlocution.entity;

/** A question waiting for the signed-in master's answer. */
public class ReplyItem {

    private String id;
    private String nickname;
    private String avatar;
    private String content;
    private int price;
    private String date;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public int getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }
}
