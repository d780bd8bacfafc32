/*
 * A birth-tool screen titled for star-sign lookup that turns a birthday's month and day into a
 * sentence naming its star sign. The year and hour are ignored.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;

/** 星座: the star sign of a birthday. */
public class XingZuoActivity extends BirthToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("星座查询");
    }

    @Override
    String read(int year, int month, int day, int hour) {
        return month + "月" + day + "日出生的人是" + starSign(month, day);
    }
}
