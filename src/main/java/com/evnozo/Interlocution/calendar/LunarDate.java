/*
 * Converts a solar date to a lunar date by counting days from 1900-01-31 and walking the YEARS
 * table year by year, then month by month, with each year's leap month placed right after the
 * regular month it repeats. monthDays, leapDays and yearDays read month lengths from the table's
 * bits. monthName and dayName turn numbers into Chinese text, and the instance getters use them.
 */
package com.evnozo.Interlocution.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/** A date of the Chinese lunar calendar, converted from a solar date of 1900-01-31 to 2100. */
public class LunarDate implements Serializable {

    /*
     * One entry a lunar year from 1900: bits 15..4 say whether months 1..12 have 30 days, bits 3..0
     * give the leap month (0: none) and bit 16 whether the leap month has 30 days.
     */
    private static final int[] YEARS = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x055c0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    /**
     * Indexed by month - 1, so month 1 gives "正" and month 12 gives "腊".
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Index 0 is empty, so DIGITS[n] is the numeral for n from 1 to 10.
     */
    private static final String[] DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int year;
    private final int month;
    private final int day;
    /**
     * True when the date falls in the repeated leap month that follows the regular month of the
     * same number.
     */
    private final boolean leap;

    private LunarDate(int year, int month, int day, boolean leap) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leap = leap;
    }

    /** The lunar date of a solar date (month 1..12); dates outside the table's range clamp to it. */
    public static LunarDate fromSolar(int year, int month, int day) {
        // Counts days since 1900-01-31, the first day covered by the table. Both ends are UTC
        // midnights, so the result is a whole number of days, and it is negative for earlier
        // dates.
        int offset = (int) ((utcMillis(year, month, day) - utcMillis(1900, 1, 31)) / 86400000L);
        int y = 1900;
        // Subtracts whole lunar years until the offset fits inside year y. The loop stops at the
        // table's last year, so later dates stay in that year with a large offset.
        while (y < 1900 + YEARS.length - 1 && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        // A date before the table's start has a negative offset, which the year loop leaves alone;
        // clamping it to 0 maps the date to day 1 of month 1 of 1900.
        offset = Math.max(0, offset);
        // The low 4 bits hold the leap month; 0 means none, and since the month loop starts at 1,
        // it never matches.
        int leapMonth = YEARS[y - 1900] & 0xf;
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) {
                return new LunarDate(y, m, offset + 1, false);
            }
            offset -= days;
            // The leap month's days are checked only after the regular month of the same number,
            // which matches the calendar's order. For example, with leap month 4, the days run
            // through month 4, then leap month 4, then month 5.
            if (m == leapMonth) {
                days = leapDays(y);
                if (offset < days) {
                    return new LunarDate(y, m, offset + 1, true);
                }
                offset -= days;
            }
        }
        // Only reached when the offset runs past the last table year; the result stays in month 12
        // with the day capped at 30.
        return new LunarDate(y, 12, Math.min(offset + 1, 30), false);
    }

    private static long utcMillis(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    private static int monthDays(int year, int month) {
        // Month m tests bit 16 - m: month 1 uses mask 0x8000 (bit 15), and month 12 uses 0x10000
        // >> 12 = 0x10 (bit 4). A set bit means 30 days, a clear bit 29.
        return (YEARS[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int year) {
        // With no leap month, bit 16 is not read, so the year gets 0 extra days.
        if ((YEARS[year - 1900] & 0xf) == 0) {
            return 0;
        }
        return (YEARS[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    /**
     * Twelve regular months plus the leap month's days, which are 0 when the year has no leap
     * month.
     */
    private static int yearDays(int year) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(year, m);
        }
        return sum + leapDays(year);
    }

    /** "正月", "二月" ... "冬月", "腊月", with "闰" before a leap month. */
    public static String monthName(int month, boolean leap) {
        // Months outside 1..12 give an empty name, or "闰" alone when leap is true. monthName(11,
        // true) gives "闰冬月".
        String name = month >= 1 && month <= 12 ? MONTHS[month - 1] + "月" : "";
        return leap ? "闰" + name : name;
    }

    /** "初一" ... "初十", "十一" ... "二十", "廿一" ... "三十". */
    public static String dayName(int day) {
        // Days 1..10 take "初" (5 gives "初五"), 11..19 take "十" (15 gives "十五"), 21..29 take "廿" (25
        // gives "廿五"); 20 and 30 are fixed words, and anything outside 1..30 gives "".
        if (day <= 0 || day > 30) {
            return "";
        }
        if (day <= 10) {
            return "初" + DIGITS[day];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 10];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 20];
        }
        return "三十";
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

    public boolean isLeap() {
        return leap;
    }

    public String getMonthText() {
        return monthName(month, leap);
    }

    public String getDayText() {
        return dayName(day);
    }
}
