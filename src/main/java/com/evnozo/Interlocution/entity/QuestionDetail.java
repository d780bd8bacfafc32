/*
 * A read-only view of one question: it has only getters, so every field is filled from outside the
 * class. A field never filled reads as null, false or 0.
 */
package com.evnozo.Interlocution.entity;

import com.evnozo.Interlocution.api.QiniuUploadResp;

import java.util.ArrayList;

/** A question as its detail screen shows it; price and balance (the reward not yet paid out) are in cents. */
public class QuestionDetail {

    private String postId;
    private String uid;
    /**
     * false unless the field was filled with true.
     */
    private boolean showRecommend;
    private String from;
    /**
     * The upload results for the question's pictures; null rather than an empty list when none
     * were filled in, so callers must check for null first.
     */
    private ArrayList<QiniuUploadResp> images;
    private String title;
    private String date;
    private int price;
    /**
     * Also in cents, so it can be compared directly with price.
     */
    private int balance;
    private String avatar;
    private String type;

    public String getPostId() {
        return postId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isShowRecommend() {
        return showRecommend;
    }

    public String getFrom() {
        return from;
    }

    public ArrayList<QiniuUploadResp> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }
}
