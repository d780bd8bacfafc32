/*
 * Edits the daily reminder stored through PrefUtils, kept as minutes since midnight with a
 * negative value meaning none chosen yet. Both the switch and the time picker save the on flag and
 * the minutes together through PrefUtils.setRemind, so either change stores the full setting.
 */
package com.evnozo.Interlocution;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evnozo.Interlocution.utils.PrefUtils;

import java.util.Locale;

/** The daily reminder: on or off and its time (20:00 until one is picked); a row opens the notification-bar setting. */
public class RemindSettingActivity extends BaseActivity {

    /**
     * 20 × 60 = 1200 minutes since midnight, i.e. 20:00.
     */
    private static final int DEFAULT_MINUTES = 20 * 60;
    private TextView timeText;
    private int minutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_setting_layout);
        setTitle("提醒设置");
        minutes = PrefUtils.getRemindMinutes() < 0 ? DEFAULT_MINUTES : PrefUtils.getRemindMinutes();
        CompoundButton remindSwitch = findViewById(R.id.sw_remind);
        timeText = findViewById(R.id.tv_remind_time);
        remindSwitch.setChecked(PrefUtils.isRemindOpen());
        // Saves the current minutes with the flag, so switching on without picking a time stores
        // 1200.
        remindSwitch.setOnCheckedChangeListener((button, checked) -> PrefUtils.setRemind(checked, minutes));
        timeText.setText(format(minutes));
        timeText.setOnClickListener(v -> new TimePickerDialog(this, (picker, hour, minute) -> {
            // Picking 7:05 stores 7 × 60 + 5 = 425.
            minutes = hour * 60 + minute;
            timeText.setText(format(minutes));
            PrefUtils.setRemind(remindSwitch.isChecked(), minutes);
        }, minutes / 60, minutes % 60, true).show());
        findViewById(R.id.ll_notify_setting).setOnClickListener(v -> {
            startActivity(new Intent(this, NotifySettingActivity.class));
            // Finishing here means back from the notification setting skips this screen.
            finish();
        });
    }

    private static String format(int minutes) {
        // Splits minutes into hours and minutes, e.g. 425 gives "07:05"; Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
