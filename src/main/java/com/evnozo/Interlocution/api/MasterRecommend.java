/*
 * Bundles what a recommendation card needs: the master's profile, three sets of answer records,
 * and a left and a right button, each a nested Action. No field has a setter, so every value is
 * read as it was filled, and any part absent then comes back null.
 */
package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.AnswerStats;

/** A master recommended under a question: profile, records and two action buttons. */
public class MasterRecommend {

    private String uid;
    private String avatar;
    private String name;
    private String recommend;
    private int fans;
    /**
     * The three records share one type and are told apart only by which field holds them.
     */
    private AnswerStats audioStats;
    private AnswerStats answerStats;
    private AnswerStats linkMicStats;
    private Action leftAction;
    private Action rightAction;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getRecommend() {
        return recommend;
    }

    public int getFans() {
        return fans;
    }

    public AnswerStats getAudioStats() {
        return audioStats;
    }

    public AnswerStats getAnswerStats() {
        return answerStats;
    }

    public AnswerStats getLinkMicStats() {
        return linkMicStats;
    }

    public Action getLeftAction() {
        return leftAction;
    }

    public Action getRightAction() {
        return rightAction;
    }

    /** A button: its label, an optional tip bubble and the link it opens. */
    public static class Action {

        /**
         * When no tip was filled in, getTip returns null.
         */
        private String text;
        private String tip;
        private String link;

        public String getText() {
            return text;
        }

        public String getTip() {
            return tip;
        }

        public String getLink() {
            return link;
        }
    }
}
