// Stand-in for Agora RTC: the RTC part of the in-process server (who is in which channel); tests reach it through io.agora.rtm.RtmHub.
package io.agora.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RtcHub {
    /** Engines in each channel, in join order. */
    static final Map<String, List<RtcEngine>> channels = new HashMap<>();

    private RtcHub() {
    }

    public static RtcEngine newEngine(IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** Uids in an RTC channel, in join order. */
    public static List<Integer> uids(String channel) {
        List<Integer> uids = new ArrayList<>();
        List<RtcEngine> in = channels.get(channel);
        if (in != null) for (RtcEngine e : in) uids.add(e.uid);
        return uids;
    }

    public static void reset() {
        for (List<RtcEngine> in : channels.values()) for (RtcEngine e : in) e.channel = null;
        channels.clear();
        RtcEngine.instance = null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
