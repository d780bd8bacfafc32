package com.evnozo.Interlocution.entity;

/** One message of the feedback conversation: the user's, or a reply to the user. */
public class Feedback {

    private int id;
    private String content;
    private boolean reply;
    private String createdAt;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isReply() {
        return reply;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
