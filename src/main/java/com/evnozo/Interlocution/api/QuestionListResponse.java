package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.Question;

import java.util.ArrayList;

/** A page of questions and the server's polling interval for new ones (seconds). */
public class QuestionListResponse {

    private ArrayList<Question> items;
    private int interval;

    public ArrayList<Question> getItems() {
        return items;
    }

    public int getInterval() {
        return interval;
    }
}
