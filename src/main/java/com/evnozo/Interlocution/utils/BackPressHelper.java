package com.evnozo.Interlocution.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Lets a screen's fragment back stack take the back key before the screen does. */
public class BackPressHelper {

    /** True when a fragment was popped, so the press is used up. */
    public static boolean handleBackPressed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
        }
        return false;
    }
}
