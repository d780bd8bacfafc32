// Stand-in for the GrowingIO auto-tracking SDK: the hooks record nothing; callers show their own toasts and dialogs.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * GrowingIO's real agent turns these calls into auto-tracked events, but every body here is empty
 * and leaves its arguments unread.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }

    public static void onCheckedChanged(Object listener, CompoundButton button, boolean isChecked) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onOptionsItemSelected(Object activity, MenuItem item) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }

    public static void handleClickResult(Boolean handled) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showToast(Toast toast) {
    }
}
