/*
 * Stores usage records in a private preferences file named "analytics", through one instance made
 * on first use and kept for the process. Each static reporting method fetches that instance and
 * writes with apply(), so disk writes are queued rather than done on the calling thread. Counted
 * events go through count, which raises the event's own counter and the shared "pending" counter
 * together. sync later zeroes "pending" and stamps last_sync. onEvent and trackEvent also forward
 * each event to the analytics SDK.
 */
package com.evnozo.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnozo.Interlocution.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * The app's own usage records, kept on the device: a device id, the push token, the user's profile
 * figures and event counts. Events also go to the analytics SDK.
 */
public class EventTracker {

    /**
     * Created by the first getInstance call; contexts passed in later calls are ignored.
     */
    private static EventTracker instance;

    private final SharedPreferences prefs;

    private EventTracker(Context context) {
        // The application context is used so the kept instance does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    /** The tracker; a null context means the application's. */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context != null ? context : MyApplication.getInstance());
        }
        return instance;
    }

    /** A random id made on first use and kept. */
    public String getDevice() {
        String id = prefs.getString("device", null);
        // Made only when absent, so later calls return the same stored id; apply() writes to disk
        // later, but the next read already sees the new value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        return id;
    }

    private void count(String key) {
        // Example: with "starts" at 4 and "pending" at 7, one call stores 5 and 8 in a single
        // apply.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putInt("pending", prefs.getInt("pending", 0) + 1).apply();
    }

    public static void init(Context context) {
        EventTracker t = getInstance(context);
        // Only the earliest start time is kept, while every start still adds to "starts" and
        // "pending".
        if (!t.prefs.contains("first_start")) {
            t.prefs.edit().putLong("first_start", System.currentTimeMillis()).apply();
        }
        t.count("starts");
    }

    public static void reportPushToken(Context context, String token) {
        getInstance(context).prefs.edit().putString("push_token", token).apply();
    }

    public static void reportBirthCount(Context context, long count) {
        getInstance(context).prefs.edit().putLong("birth_count", count).apply();
    }

    /** Closes the current batch of records: their count goes and the time is kept. */
    public static void sync(Context context) {
        // Only "pending" and the time change; per-event counters keep growing across syncs.
        getInstance(context).prefs.edit().putInt("pending", 0).putLong("last_sync", System.currentTimeMillis()).apply();
    }

    public static void onEvent(Context context, String eventId, String label) {
        // Example: eventId "share" with label "card" is counted under "event:share:card"; a null
        // label becomes the text "null" in the key.
        getInstance(context).count("event:" + eventId + ":" + label);
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void trackEvent(Context context, String eventId, String item, String action) {
        getInstance(context).count("event:" + eventId + ":" + item + ":" + action);
        // Unlike onEvent, item goes only into the local key, and the SDK gets action as the label.
        MobclickAgent.onEvent(context, eventId, action);
    }

    public static void setUserProfile(Context context, int year, int month, int day, int calendarType, String tag) {
        // Month and day are not zero-padded: 1990, 3, 7 is stored as "1990-3-7".
        getInstance(context).prefs.edit()
                .putString("birthday", year + "-" + month + "-" + day)
                .putInt("calendar_type", calendarType)
                .putString("user_tag", tag)
                .apply();
    }

    public static void setLastVersion(Context context, int version) {
        getInstance(context).prefs.edit().putInt("last_version", version).apply();
    }

    public static void onExitPrompt(Context context) {
        getInstance(context).count("exit_prompt");
    }
}
