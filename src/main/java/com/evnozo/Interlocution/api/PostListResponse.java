package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.Interpretation;

import java.util.ArrayList;

/** One page of the latest answered posts. */
public class PostListResponse {

    private ArrayList<Interpretation> posts;

    public ArrayList<Interpretation> getPosts() {
        return posts;
    }
}
