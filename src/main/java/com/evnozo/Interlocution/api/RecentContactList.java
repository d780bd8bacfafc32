package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.RecentContact;

import java.util.ArrayList;

/** The masters the user chatted with or called, or the records of those chats and calls: {"list":[...]}. */
public class RecentContactList {

    private ArrayList<RecentContact> list;

    public ArrayList<RecentContact> getList() {
        return list;
    }
}
