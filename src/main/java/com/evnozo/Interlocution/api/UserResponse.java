package com.evnozo.Interlocution.api;

/** The app user behind an IM account. */
public class UserResponse {

    private String uid;

    public String getUid() {
        return uid;
    }
}
