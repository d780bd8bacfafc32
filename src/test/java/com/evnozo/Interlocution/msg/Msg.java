package com.evnozo.Interlocution.msg;

import com.evnozo.Interlocution.TestBackend;
import com.evnozo.backend.BackendServer;
import com.netease.nimlib.sdk.NimCloud;

import org.json.JSONObject;

/** Test helper for messages and chat: the signed-in user, the screen's texts, NIM accounts. */
final class Msg {

    static BackendServer server;

    private Msg() {
    }

    /** Starts the backend with data and signs in seed user 9200 (no NIM login stored yet). */
    static void start(JSONObject data) {
        server = TestBackend.start(data);
        TestBackend.signIn(9200, "message-user-token");
    }

    /** The seed user uid of data. */
    static JSONObject user(JSONObject data, int uid) throws Exception {
        for (int i = 0; ; i++) {
            if (data.getJSONArray("users").getJSONObject(i).getInt("uid") == uid) {
                return data.getJSONArray("users").getJSONObject(i);
            }
        }
    }

    /** A second NIM account, logged in. */
    static NimCloud.Client peer(String accid) {
        NimCloud.Client client = NimCloud.client(accid);
        client.login("token-" + accid);
        return client;
    }

    /** A record of the backend's data, as JSON (the backend keeps its own org.json). */
    static JSONObject record(String table, String key, Object value) {
        try {
            Object store = server.getClass().getField("store").get(server);
            Object record = store.getClass().getMethod("find", String.class, String.class, Object.class)
                    .invoke(store, table, key, value);
            return record == null ? null : new JSONObject(record.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
