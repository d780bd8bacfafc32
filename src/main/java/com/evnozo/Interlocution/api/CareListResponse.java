package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.UserInfo;

import java.util.ArrayList;

/** The friends the user cares about (their birthdays). */
public class CareListResponse {

    private ArrayList<UserInfo> list;

    public ArrayList<UserInfo> getList() {
        return list;
    }
}
