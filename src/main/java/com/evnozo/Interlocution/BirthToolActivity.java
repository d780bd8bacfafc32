package com.evnozo.Interlocution;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evnozo.Interlocution.entity.DatePickResult;
import com.evnozo.Interlocution.utils.PrefUtils;

/**
 * Base of the small birth-date tools: the user picks a date (and for some tools an hour) and the
 * tool shows what it reads from it. Also the plain calendar reckoning the tools share.
 */
public abstract class BirthToolActivity extends BaseActivity {

    static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** The day of each month on which its sign begins. */
    private static final int[] SIGN_STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /** The day of each month on which its solar month begins (小寒, 立春 ... 大雪). */
    private static final int[] MONTH_STARTS = {6, 4, 6, 5, 6, 6, 7, 8, 8, 8, 7, 7};

    private DatePicker datePicker;
    private NumberPicker hourPicker;
    private TextView resultText;

    /** The tool's reading of the date (month 1..12) and hour (0..23). */
    abstract String read(int year, int month, int day, int hour);

    /** Whether the tool asks for the hour of birth too. */
    boolean asksHour() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_tool);
        datePicker = findViewById(R.id.date_picker);
        hourPicker = findViewById(R.id.hour_picker);
        resultText = findViewById(R.id.tv_result);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setVisibility(asksHour() ? View.VISIBLE : View.GONE);
        DatePickResult birth = PrefUtils.getUserDate(this);
        if (birth.getYear() > 0 && birth.getCalendarType() == DatePickResult.CALENDAR_SOLAR) {
            datePicker.updateDate(birth.getYear(), birth.getMonth() - 1, birth.getDay());
        }
        findViewById(R.id.btn_query).setOnClickListener(v -> resultText.setText(
                read(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hourPicker.getValue())));
    }

    /** The western star sign of a day. */
    static String starSign(int month, int day) {
        return SIGNS[day < SIGN_STARTS[month - 1] ? month - 1 : month];
    }

    /** The Chinese zodiac animal of a lunar year. */
    static String animal(int lunarYear) {
        return String.valueOf(ANIMALS.charAt(((lunarYear - 4) % 12 + 12) % 12));
    }

    /** The stem-branch name of a year (year 4 = 甲子). */
    static String yearName(int year) {
        return "" + STEMS.charAt(((year - 4) % 10 + 10) % 10) + BRANCHES.charAt(((year - 4) % 12 + 12) % 12);
    }

    /** The four pillars (year, month, day, hour) of a birth, each a stem and a branch. */
    static String[] pillars(int year, int month, int day, int hour) {
        boolean beforeSpring = month < 2 || (month == 2 && day < MONTH_STARTS[1]);
        int y = beforeSpring ? year - 1 : year;
        int yearStem = ((y - 4) % 10 + 10) % 10;
        int monthBranch = (day >= MONTH_STARTS[month - 1] ? month : month + 11) % 12;
        int monthStem = (yearStem % 5 * 2 + 2 + (monthBranch + 10) % 12) % 10;
        int a = (14 - month) / 12;
        int yy = year + 4800 - a;
        int mm = month + 12 * a - 3;
        long jdn = day + (153 * mm + 2) / 5 + 365L * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
        int dayIndex = (int) ((jdn + 49) % 60);
        int hourBranch = (hour + 1) / 2 % 12;
        int hourStem = (dayIndex % 10 % 5 * 2 + hourBranch) % 10;
        return new String[]{yearName(y),
                "" + STEMS.charAt(monthStem) + BRANCHES.charAt(monthBranch),
                "" + STEMS.charAt(dayIndex % 10) + BRANCHES.charAt(dayIndex % 12),
                "" + STEMS.charAt(hourStem) + BRANCHES.charAt(hourBranch)};
    }
}
