/*
 * Holds a user's profile fields plus an optional birthday built from a date pick. Birthday text
 * and age are derived from that birthday when it has a positive year. setSocialName also fills the
 * nickname while the nickname is empty, so calling setNickname afterwards replaces it. copyFrom
 * overwrites every field with another profile's values.
 */
package com.evnozo.Interlocution.entity;

import android.text.TextUtils;

import com.evnozo.Interlocution.calendar.LunarDate;

import java.io.Serializable;
import java.util.Calendar;

/** The user's profile (also used for a friend's anniversary entry, which sets type). */
public class UserInfo implements Serializable {

    private String name;
    private String nickname;
    private String socialName;
    /**
     * -1 is the starting gender, before setGender is called.
     */
    private int gender = -1;
    private int age;
    private String avatar;
    private String birthLabel;
    private String birthDetail;
    private Birthday birthday;
    private int type;

    /** A birthday as entered: solar or lunar year, month and day. */
    public static class Birthday implements Serializable {
        /**
         * The calendar type decides whether getBirthdayText reads month and day as lunar names or
         * as plain numbers.
         */
        private int year;
        private int month;
        private int day;
        private int calendarType;

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getCalendarType() {
            return calendarType;
        }

        /** "1990年5月20日", or for a lunar birthday "农历1990年四月廿六". */
        public String getBirthdayText() {
            // A year of 0 or below counts as no birthday, so the text is empty.
            if (year <= 0) {
                return "";
            }
            if (calendarType == DatePickResult.CALENDAR_LUNAR) {
                // A lunar birthday names its month and day through LunarDate rather than printing
                // the numbers.
                return "农历" + year + "年" + LunarDate.monthName(month, false) + LunarDate.dayName(day);
            }
            return year + "年" + month + "月" + day + "日";
        }
    }

    public boolean hasBirthday() {
        // Needs both a Birthday object and a positive year.
        return birthday != null && birthday.year > 0;
    }

    public boolean hasBirthInfo() {
        // Gives the same answer as hasBirthday.
        return hasBirthday();
    }

    public Birthday getBirthday() {
        return birthday;
    }

    public void setBirthday(DatePickResult result) {
        // A null pick clears the birthday.
        if (result == null) {
            birthday = null;
            return;
        }
        // A new Birthday is built, and the pick's year, month, day and calendar type are copied
        // into it at this call.
        Birthday b = new Birthday();
        b.year = result.getYear();
        b.month = result.getMonth();
        b.day = result.getDay();
        b.calendarType = result.getCalendarType();
        birthday = b;
    }

    public String getBirthdayText() {
        return hasBirthday() ? birthday.getBirthdayText() : "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The name from a social account; it also fills an empty nickname. */
    public void setSocialName(String socialName) {
        this.socialName = socialName;
        // The social name fills the nickname only while the nickname is null or empty, so an
        // existing nickname is kept.
        if (TextUtils.isEmpty(nickname)) {
            nickname = socialName;
        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** The age the server sent, else the years since the birthday's year. */
    public int getAge() {
        // A positive stored age wins, and with no birthday the stored value is returned even when
        // it is 0.
        if (age > 0 || !hasBirthday()) {
            return age;
        }
        // Only years are subtracted, so a birth year of 1990 read 30 years on gives 30 whatever
        // the month. Math.max keeps a birth year later than the current year at 0.
        return Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - birthday.year);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        // Returns the same field as getAvatar.
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthLabel() {
        return birthLabel;
    }

    public String getBirthDetail() {
        return birthDetail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * other must be non-null. The birthday is copied by reference, so both profiles then share one
     * Birthday object.
     */
    public void copyFrom(UserInfo other) {
        name = other.name;
        nickname = other.nickname;
        socialName = other.socialName;
        gender = other.gender;
        age = other.age;
        avatar = other.avatar;
        birthLabel = other.birthLabel;
        birthDetail = other.birthDetail;
        birthday = other.birthday;
        type = other.type;
    }

    // ---- cards, festivals, tools and the older main screen ----

    public void setBirthLabel(String birthLabel) {
        this.birthLabel = birthLabel;
    }

    public void setBirthDetail(String birthDetail) {
        this.birthDetail = birthDetail;
    }
}
