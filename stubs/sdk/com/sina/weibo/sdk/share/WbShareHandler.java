// Stand-in for the Weibo SDK 4.x: sharing needs the Weibo app, which is not here.
package com.sina.weibo.sdk.share;

import android.app.Activity;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public void registerApp() {
    }
}
