// Backend replacement: one request to a route - its JSON arguments and the signed-in user.
package com.evnozo.backend;

import org.json.JSONObject;

public class Call {

    public final String path;
    public final JSONObject params;
    /** The user whose uid and token came in the headers, or null. */
    public final JSONObject user;

    Call(String path, JSONObject params, JSONObject user) {
        this.path = path;
        this.params = params;
        this.user = user;
    }

    public JSONObject requireUser() {
        if (user == null) {
            throw new ApiError(401, "请先登录");
        }
        return user;
    }

    public String uid() {
        return user == null ? "" : user.optString("uid");
    }

    public String str(String key) {
        return params.optString(key, "");
    }

    public int num(String key, int fallback) {
        return params.optInt(key, fallback);
    }
}
