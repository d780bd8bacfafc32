/*
 * Builds a text for a solar birthday: the solar date, its lunar date, the zodiac animal of the
 * lunar year and the star sign of the solar month and day; the hour is not used.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;

import com.evnozo.Interlocution.calendar.LunarDate;

/** 查询: a birthday in both calendars, with its zodiac animal and star sign. */
public class SeeZodiacActivity extends BirthToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("生日查询");
    }

    @Override
    String read(int year, int month, int day, int hour) {
        // The animal follows the lunar year, which for dates early in a solar year can be the year
        // before.
        LunarDate lunar = LunarDate.fromSolar(year, month, day);
        return "公历：" + year + "年" + month + "月" + day + "日"
                + "\n农历：" + yearName(lunar.getYear()) + "年" + lunar.getMonthText() + lunar.getDayText()
                + "\n生肖：" + animal(lunar.getYear())
                + "\n星座：" + starSign(month, day);
    }
}
