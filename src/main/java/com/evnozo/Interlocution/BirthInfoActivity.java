/*
 * Edits the stored profile's name, gender and solar birth date, prefilling each field from what
 * PrefUtils holds. save checks the name and gender, then writes the date, a birth label and a
 * star-sign-and-zodiac detail into the stored profile. It pushes the profile to the server only
 * when the user is logged in, and closes with RESULT_OK.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.calendar.LunarDate;
import com.evnozo.Interlocution.entity.DatePickResult;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.utils.PrefUtils;

/**
 * Asks the user's name, gender and birth date and saves them to the profile (type 1: editing an
 * existing profile). Answers RESULT_OK once saved.
 */
public class BirthInfoActivity extends BaseActivity {

    private EditText nameEdit;
    private RadioGroup genderGroup;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_info);
        setTitle(getIntent().getIntExtra("type", 0) == 1 ? "修改资料" : "填写生日");
        nameEdit = findViewById(R.id.et_name);
        genderGroup = findViewById(R.id.rg_gender);
        datePicker = findViewById(R.id.date_picker);
        UserInfo user = PrefUtils.getUserInfo(this);
        nameEdit.setText(user.getNickname());
        // Gender 1 checks male and 0 checks female; any other value leaves both unchecked, so save
        // will demand a choice.
        if (user.getGender() == 0 || user.getGender() == 1) {
            genderGroup.check(user.getGender() == 1 ? R.id.rb_male : R.id.rb_female);
        }
        DatePickResult birth = PrefUtils.getUserDate(this);
        // Only a stored solar date goes into the picker; a lunar date, or no date (year 0), leaves
        // the picker on its default.
        if (birth.getYear() > 0 && birth.getCalendarType() == DatePickResult.CALENDAR_SOLAR) {
            // DatePicker months run 0..11, hence the minus one here and the plus one in save.
            datePicker.updateDate(birth.getYear(), birth.getMonth() - 1, birth.getDay());
        }
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入昵称");
            return;
        }
        if (genderGroup.getCheckedRadioButtonId() == -1) {
            showToast("请选择性别");
            return;
        }
        int year = datePicker.getYear();
        int month = datePicker.getMonth() + 1;
        int day = datePicker.getDayOfMonth();
        UserInfo user = PrefUtils.getUserInfo(this);
        user.setName(name);
        user.setNickname(name);
        user.setGender(genderGroup.getCheckedRadioButtonId() == R.id.rb_male ? 1 : 0);
        user.setBirthday(new DatePickResult(year, month, day, DatePickResult.CALENDAR_SOLAR));
        // The zodiac animal goes by lunar year, not solar year. For example, a lunar year of 1989
        // gives (1989 - 4) mod 12 = 5, the sixth animal.
        int lunarYear = LunarDate.fromSolar(year, month, day).getYear();
        user.setBirthLabel(user.getBirthdayText());
        // Example: month 3, day 25 reaches March's sign start of 21, so starSign moves on to the
        // next sign, 白羊座.
        user.setBirthDetail(BirthToolActivity.starSign(month, day) + " 属" + BirthToolActivity.animal(lunarYear));
        PrefUtils.saveUserInfo(this, user, true);
        if (isLoggedIn()) {
            // The local save above happens whatever the login state, and with a null callback the
            // sync's outcome is not reported back here.
            ApiClient.syncUserProfile(user, null);
        }
        setResult(RESULT_OK);
        finish();
    }
}
