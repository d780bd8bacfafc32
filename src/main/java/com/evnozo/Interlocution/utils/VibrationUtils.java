package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Vibrates instead of showing a banner (during a call). Needs android.permission.VIBRATE. */
public class VibrationUtils {

    private static final long DEFAULT_MILLIS = 300L;

    /** Plays the pattern (off, on, off, on ... in ms) once; an empty one is a single short pulse. */
    public static void vibrate(Activity activity, long[] pattern) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(pattern == null || pattern.length == 0
                    ? VibrationEffect.createOneShot(DEFAULT_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE)
                    : VibrationEffect.createWaveform(pattern, -1));
        } else if (pattern == null || pattern.length == 0) {
            vibrator.vibrate(DEFAULT_MILLIS);
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
}
