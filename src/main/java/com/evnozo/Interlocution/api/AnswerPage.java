package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.Interpretation;

import java.util.ArrayList;

/** One page of a question's answers. */
public class AnswerPage {

    private ArrayList<Interpretation> list;

    public ArrayList<Interpretation> getList() {
        return list;
    }
}
