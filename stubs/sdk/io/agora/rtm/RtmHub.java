// Stand-in for Agora RTM/RTC: the in-process server. It routes logins, peer messages, call invitations
// and channel membership between the clients of this one process (no network), and is test-facing:
// a test acts as a second user through newClient / newRtcEngine, then idles the main looper.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcHub;

public final class RtmHub {
    /** Logged-in clients by user id. */
    static final Map<String, RtmClient> online = new HashMap<>();
    /** Joined channel objects by channel id, then by user id. */
    static final Map<String, Map<String, RtmChannel>> channels = new HashMap<>();
    /** Sent invitations not yet accepted, refused or canceled. */
    static final List<LocalInvitation> pending = new ArrayList<>();

    private RtmHub() {
    }

    /** Another RTM user in this process (log it in with its own user id). */
    public static RtmClient newClient(RtmClientListener listener) {
        return new RtmClient(listener);
    }

    /** Another RTC engine in this process; RtcEngine.destroy() leaves it alone. */
    public static RtcEngine newRtcEngine(IRtcEngineEventHandler handler) {
        return RtcHub.newEngine(handler);
    }

    public static boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    /** User ids in an RTM channel, in join order. */
    public static List<String> members(String channelId) {
        Map<String, RtmChannel> m = channels.get(channelId);
        return m == null ? new ArrayList<>() : new ArrayList<>(m.keySet());
    }

    /** Forgets every login, channel, invitation and RTC channel (between tests). */
    public static void reset() {
        for (RtmClient c : online.values()) c.userId = null;
        for (Map<String, RtmChannel> m : channels.values()) for (RtmChannel ch : m.values()) ch.joined = false;
        online.clear();
        channels.clear();
        pending.clear();
        RtcHub.reset();
    }

    /** Logs a client out on the server side: it goes offline and leaves its channels. */
    static void drop(RtmClient client) {
        if (client.userId == null) return;
        online.remove(client.userId, client);
        List<RtmChannel> mine = new ArrayList<>();
        for (Map<String, RtmChannel> m : channels.values()) {
            for (RtmChannel ch : m.values()) if (ch.client == client) mine.add(ch);
        }
        for (RtmChannel ch : mine) ch.quit();
        client.userId = null;
    }

    static Map<String, RtmChannel> channel(String channelId) {
        Map<String, RtmChannel> m = channels.get(channelId);
        if (m == null) channels.put(channelId, m = new LinkedHashMap<>());
        return m;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> void ok(ResultCallback<T> cb, T result) {
        if (cb != null) post(() -> cb.onSuccess(result));
    }

    static void fail(ResultCallback<?> cb, int code, String description) {
        if (cb != null) post(() -> cb.onFailure(new ErrorInfo(code, description)));
    }
}
