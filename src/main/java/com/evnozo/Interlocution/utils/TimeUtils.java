package com.evnozo.Interlocution.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times of list items. */
public class TimeUtils {

    /**
     * A time in seconds (or milliseconds, from 10^11 on) since 1970: "HH:mm" today, "MM-dd" this
     * year, "yyyy-MM-dd" before.
     */
    public static String formatTime(long time) {
        long millis = time < 100000000000L ? time * 1000L : time;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
