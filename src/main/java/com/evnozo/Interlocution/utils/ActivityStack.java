/*
 * Keeps one shared record of the app's activities. The lifecycle callbacks feed it through
 * addActivity and removeActivity, setCurrentActivity marks the one in front, and ActivityManager2
 * calls prune to drop finishing ones. Entries are weak references, so the record never keeps a
 * closed screen alive, and a collected entry reads as null.
 */
package com.evnozo.Interlocution.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The app's live activities, as the lifecycle callbacks report them, and the one in front. */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * An activity added twice is listed twice; removeActivity clears every copy, along with
     * entries already collected.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private WeakReference<Activity> current;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void removeActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }

    /** Forgets activities that are finishing or gone. */
    void prune() {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
    }
}
