/*
 * Tracks unread state per notice type in two maps, counts and dots, both keyed by the type number.
 * A type missing from a map reads as 0. setCount lights a dot but never clears one; only clearDot
 * or clearNotice remove it. The typed getters are fixed shortcuts over getNoticeCount and getDot.
 */
package com.evnozo.Interlocution.entity;

import java.util.HashMap;

/**
 * Unread counts and red dots by notice type: 11 chat messages, 12 questions to me, 13 my
 * consultations, 14 answers. Setting a count above zero also lights that type's dot.
 */
public class Notice {

    /**
     * Private constants, so callers of setCount and clearNotice pass the raw numbers.
     */
    private static final int TYPE_MESSAGE = 11;
    private static final int TYPE_CONSULT_ME = 12;
    private static final int TYPE_MY_CONSULT = 13;
    private static final int TYPE_ANSWER = 14;

    private final HashMap<Integer, Integer> counts = new HashMap<>();
    private final HashMap<Integer, Integer> dots = new HashMap<>();

    public int getNoticeCount(int type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    /** 1 when the type's dot is lit, else 0. */
    private int getDot(int type) {
        Integer dot = dots.get(type);
        return dot == null ? 0 : dot;
    }

    /**
     * A count of 0 stores 0 but leaves any lit dot on. For example, setCount(12, 3) then
     * setCount(12, 0) gives getConsultMeNumCount 0 but getConsultMeNumDot 1.
     */
    public void setCount(int type, int count) {
        counts.put(type, count);
        if (count > 0) {
            dots.put(type, 1);
        }
    }

    /**
     * Drops both entries, so the type reads 0 count and 0 dot afterwards.
     */
    public void clearNotice(int type) {
        counts.remove(type);
        dots.remove(type);
    }

    /**
     * Keeps the count, so a type can show a count with its dot turned off.
     */
    public void clearDot(int type) {
        dots.remove(type);
    }

    public int getConsultMeNumDot() {
        return getDot(TYPE_CONSULT_ME);
    }

    public int getMyConsultNumDot() {
        return getDot(TYPE_MY_CONSULT);
    }

    public int getAnswerNumDot() {
        return getDot(TYPE_ANSWER);
    }

    public int getConsultMeNumCount() {
        return getNoticeCount(TYPE_CONSULT_ME);
    }

    public int getMyConsultNumCount() {
        return getNoticeCount(TYPE_MY_CONSULT);
    }

    public int getAnswerNumCount() {
        return getNoticeCount(TYPE_ANSWER);
    }

    public int getMessageCount() {
        return getNoticeCount(TYPE_MESSAGE);
    }

    public int getMessageDot() {
        return getDot(TYPE_MESSAGE);
    }
}
