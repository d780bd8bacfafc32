package com.evnozo.Interlocution.entity;

/** One question of the question feeds: its id, asker avatar, date, label, text, answer count and reward (cents). */
public class Question {

    private String postId;
    private String date;
    private String label;
    private String content;
    private int answerCount;
    private int price;
    private String avatar;

    public String getPostId() {
        return postId;
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getPrice() {
        return price;
    }

    public String getAvatar() {
        return avatar;
    }
}
