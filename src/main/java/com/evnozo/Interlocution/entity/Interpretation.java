/*
 * Holds one answer read-only: it has only getters and no constructor arguments, so its fields are
 * filled from outside the class. A field never filled reads as null, or as 0 for duration and
 * star.
 */
package com.evnozo.Interlocution.entity;

/** One answer to a question: who gave it, its text and audio, and the asker's rating (0 = not rated). */
public class Interpretation {

    private String id;
    /**
     * Links the answer back to the question it belongs to.
     */
    private String postId;
    private String uid;
    private String nickname;
    private String avatar;
    private String title;
    private String content;
    private String audioUrl;
    /**
     * Defaults to 0 when no value was filled in.
     */
    private int duration;
    private String date;
    private int star;

    public String getId() {
        return id;
    }

    public String getPostId() {
        return postId;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    public int getStar() {
        return star;
    }
}
