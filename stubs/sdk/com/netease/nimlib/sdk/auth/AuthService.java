// Stand-in for the NIM SDK: login and logout of the app's client (see NimCloud).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimCloud;

public class AuthService {
    /** Code 200, or 302 when the server holds another token for the account. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        return new InvocationFuture<>(NimCloud.app().login(info.getAccount(), info.getToken()), info);
    }

    public void logout() {
        NimCloud.app().logout();
    }
}
