package com.evnozo.Interlocution.sns.callback;

/** A social account that signed in (its uid and token); a share gives an empty one. */
public class SnsResult {

    private final String uid;
    private final String token;

    public SnsResult(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
