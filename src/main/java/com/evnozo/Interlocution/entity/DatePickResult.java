package com.evnozo.Interlocution.entity;

import com.evnozo.Interlocution.calendar.BirthDate;

/** A date picked by the user: the fields as shown in the picker and the solar date they mean. */
public class DatePickResult {

    public static final int CALENDAR_SOLAR = 0;
    public static final int CALENDAR_LUNAR = 1;

    private int year;
    private int month;
    private int day;
    private int calendarType;
    private BirthDate date;

    public DatePickResult() {
    }

    public DatePickResult(int year, int month, int day, int calendarType) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.calendarType = calendarType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    /** The solar date; for a solar pick without one set, the picked fields themselves. */
    public BirthDate getDate() {
        if (date == null && calendarType == CALENDAR_SOLAR && year > 0) {
            return new BirthDate(year, month, day);
        }
        return date;
    }

    public void setDate(BirthDate date) {
        this.date = date;
    }
}
