/*
 * Thin static wrappers over android.util.Log: i, d and e write at the same levels as log, debug
 * and error, so either name of a pair gives the same output.
 */
package com.evnozo.core.log;

import android.util.Log;

/** The app's log, written to logcat; a null message is logged as "null". */
public class Logger2 {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same call as log; the pair differs only by name.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
