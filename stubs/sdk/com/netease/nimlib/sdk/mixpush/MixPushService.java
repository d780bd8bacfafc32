// Stand-in for the NIM SDK: vendor push is a device service; enabling it succeeds and nothing is pushed.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

public class MixPushService {
    public InvocationFuture<Void> enable(boolean enable) {
        return new InvocationFuture<>(200, null);
    }

    /** No do-not-disturb time is ever configured here. */
    public boolean isPushNoDisturbConfigExist() {
        return false;
    }
}
