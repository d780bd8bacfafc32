/*
 * Puts a plain DatePicker in an AlertDialog. On OK the picked day becomes a BirthDate; for lunar
 * it is converted with toLunar and then passed to the listener as a DatePickResult. Cancel calls
 * nothing.
 */
package com.evnozo.Interlocution.view;

import android.app.Activity;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.calendar.LunarDate;
import com.evnozo.Interlocution.entity.DatePickResult;
import com.evnozo.Interlocution.entity.UserInfo;

/** Picks a birthday on the solar calendar, starting at the user's solar birthday (or 1990-01-01). */
public class BirthdayPickerDialog {

    private final Activity activity;
    private final UserInfo userInfo;

    public interface OnDatePickListener {
        void onDatePicked(DatePickResult result);
    }

    public BirthdayPickerDialog(Activity activity, UserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    /** lunar: the picked day is given as its lunar date (with the solar date as getDate). */
    public void show(final boolean lunar, final OnDatePickListener listener) {
        final DatePicker picker = new DatePicker(activity);
        UserInfo.Birthday birthday = userInfo == null ? null : userInfo.getBirthday();
        // A birthday stored as lunar is not converted back, so it falls to the 1990-01-01 default;
        // getBirthday's result is used only after hasBirthday is true.
        if (userInfo != null && userInfo.hasBirthday() && birthday.getCalendarType() == DatePickResult.CALENDAR_SOLAR) {
            // DatePicker months count from 0, so a stored month 3 is passed as 2.
            picker.updateDate(birthday.getYear(), birthday.getMonth() - 1, birthday.getDay());
        } else {
            picker.updateDate(1990, 0, 1);
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择生日")
                .setView(picker)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Back to months counted from 1: picker month 0 becomes 1.
                    BirthDate date = new BirthDate(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                    DatePickResult result;
                    if (lunar) {
                        LunarDate l = date.toLunar();
                        result = new DatePickResult(l.getYear(), l.getMonth(), l.getDay(), DatePickResult.CALENDAR_LUNAR);
                    } else {
                        result = new DatePickResult(date.getYear(), date.getMonth(), date.getDay(), DatePickResult.CALENDAR_SOLAR);
                    }
                    // Both branches attach the solar BirthDate, so a lunar result still carries
                    // the day actually picked.
                    result.setDate(date);
                    listener.onDatePicked(result);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
