package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Screens that a finished flow (registration, onboarding) closes together. */
public class ActivityStackUtils {

    private static final List<Activity> STACK = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!STACK.contains(activity)) {
            STACK.add(activity);
        }
    }

    public static void popActivity(Activity activity) {
        STACK.remove(activity);
    }

    /** Finishes every kept screen other than current and empties the stack. */
    public static void clearStack(Activity current) {
        for (Activity activity : new ArrayList<>(STACK)) {
            if (activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
        STACK.clear();
    }

    /** Drops screens that have finished since they were kept. */
    public static void update(Context context) {
        for (Activity activity : new ArrayList<>(STACK)) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                STACK.remove(activity);
            }
        }
    }
}
