// Stand-in for the NIM SDK: the app's client, one NimCloud.Client underneath (NimCloud.app()).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(AuthService.class, new AuthService());
        services.put(AuthServiceObserver.class, new AuthServiceObserver());
        services.put(MixPushService.class, new MixPushService());
        services.put(MsgService.class, new MsgService());
        services.put(MsgServiceObserve.class, new MsgServiceObserve());
    }

    /** Starts the SDK: the in-process server starts afresh; a given LoginInfo logs in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCloud.reset();
        if (info != null) {
            NimCloud.app().login(info.getAccount(), info.getToken());
        }
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(services.get(service));
    }

    public static StatusCode getStatus() {
        return NimCloud.app().getStatus();
    }

    /** Status-bar notifications for messages are not drawn by this stand-in. */
    public static void toggleNotification(boolean on) {
    }
}
