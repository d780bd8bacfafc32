package com.evnozo.Interlocution.api;

import java.util.ArrayList;

/** One page of the users someone follows. */
public class FollowListResponse {

    private ArrayList<LiveUser> items;

    public ArrayList<LiveUser> getItems() {
        return items;
    }
}
