/*
 * Holds an immutable solar date with a 1-based month, formats it as text, and converts it to a
 * LunarDate. Day differences are measured between UTC midnights, so time zones and daylight saving
 * do not shift the count.
 */
package com.evnozo.Interlocution.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** A solar calendar date (month 1..12). */
public class BirthDate implements Serializable {

    private final int year;
    private final int month;
    private final int day;

    public BirthDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static BirthDate today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added to keep this class's 1..12 months.
        return new BirthDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** "2024-02-10". */
    public String getDateString() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** "2024年2月10日". */
    public String getSolarText() {
        return year + "年" + month + "月" + day + "日";
    }

    public LunarDate toLunar() {
        return LunarDate.fromSolar(year, month, day);
    }

    /** Days from other to this date: 1 when this date is the day after other. */
    public int daysFrom(BirthDate other) {
        // Both dates are UTC midnights, so the difference is a whole number of days. For example,
        // 2024-03-01 from 2024-02-28 gives 2, because 2024 has a February 29.
        return (int) ((utcMillis() - other.utcMillis()) / 86400000L);
    }

    public boolean isAfter(BirthDate other) {
        return daysFrom(other) > 0;
    }

    private long utcMillis() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the hour, minute and millisecond fields; without it, the current time of
        // day would leak into the result and skew daysFrom.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }
}
