package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.Feedback;

import java.util.ArrayList;

/** A page of the feedback conversation, oldest first. */
public class FeedbackListResponse {

    private ArrayList<Feedback> feedbacks;

    public ArrayList<Feedback> getFeedbacks() {
        return feedbacks;
    }
}
