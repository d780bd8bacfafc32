package com.evnozo.Interlocution.utils;

/**
 * Housekeeping of the app's activity records, run at start-up and on exit: run() forgets
 * activities that have finished; release() lets go of the owner it was made for.
 */
public class ActivityManager2 {

    private Object owner;

    public ActivityManager2(Object owner) {
        this.owner = owner;
    }

    public void run() {
        ActivityStack.getInstance().prune();
    }

    public void release() {
        owner = null;
    }
}
