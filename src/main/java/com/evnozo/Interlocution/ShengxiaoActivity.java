/*
 * Answers with the zodiac animal of a solar birthday, taken from the lunar year of that date
 * rather than its solar year.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;

import com.evnozo.Interlocution.calendar.LunarDate;

/** 生肖: the zodiac animal of a birthday, by its lunar year. */
public class ShengxiaoActivity extends BirthToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("生肖查询");
    }

    @Override
    String read(int year, int month, int day, int hour) {
        // Converting first matters because a date before the lunar new year belongs to the
        // previous lunar year.
        int lunarYear = LunarDate.fromSolar(year, month, day).getYear();
        return "农历" + yearName(lunarYear) + "年出生，属" + animal(lunarYear);
    }
}
