package com.evnozo.Interlocution.entity;

/** A rating tag and how many times it was given. */
public class AnswerMark {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
