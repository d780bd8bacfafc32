// Stand-in for the Weibo SDK 4.x: app key, redirect url and scope of an app (unused, as no sign-in runs here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
