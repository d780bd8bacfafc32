// Stand-in for the Weibo SDK 4.x: a user's access token.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;

    Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
