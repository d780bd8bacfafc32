package com.evnozo.Interlocution.api;

/** The account a registration made (or gave its phone to): uid and token. */
public class RegisterResult {

    private int uid;
    private String token;

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
