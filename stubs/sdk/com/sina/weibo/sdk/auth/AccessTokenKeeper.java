// Stand-in for the Weibo SDK 4.x: no sign-in ever succeeds here, so the kept token is always empty.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {
    public static Oauth2AccessToken readAccessToken(Context context) {
        return new Oauth2AccessToken("", "");
    }
}
