/*
 * Shows the stored local profile (nickname, birthday text and an optional detail line), counts the
 * days to the next birthday, and offers a button to the birth-info screen. onResume calls refresh,
 * so edits made on that screen show up on return. refresh reads MyApplication's profile each time
 * and keeps no copy.
 */
package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.BirthInfoActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.entity.UserInfo;

/** The first tab of the older main screen: the user's birthday and how far off the next one is. */
public class OneFragment extends BaseFragment {

    private TextView profileText;
    private TextView countText;

    public static OneFragment newInstance() {
        return new OneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        profileText = view.findViewById(R.id.tv_profile);
        countText = view.findViewById(R.id.tv_birthday_count);
        view.findViewById(R.id.btn_birth_info).setOnClickListener(v -> startActivity(new Intent(getActivity(), BirthInfoActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Shows the stored profile again. */
    public void refresh() {
        // refresh is public and may be called before onCreateView has found the views; in that
        // case it does nothing.
        if (profileText == null) {
            return;
        }
        UserInfo user = MyApplication.getInstance().getLocalUserProfile();
        if (user == null || !user.hasBirthInfo()) {
            profileText.setText("还没有填写生日");
            countText.setText("");
            return;
        }
        // A null birth detail adds no third line.
        profileText.setText(user.getNickname() + "\n" + user.getBirthdayText()
                + (user.getBirthDetail() == null ? "" : "\n" + user.getBirthDetail()));
        BirthDate today = BirthDate.today();
        UserInfo.Birthday birthday = user.getBirthday();
        // The birthday is first placed in the current year. A negative count from today means it
        // has already passed, so next year's date is taken instead, and the count therefore runs
        // from 0 upward.
        BirthDate next = new BirthDate(today.getYear(), birthday.getMonth(), birthday.getDay());
        if (next.daysFrom(today) < 0) {
            next = new BirthDate(today.getYear() + 1, birthday.getMonth(), birthday.getDay());
        }
        int days = next.daysFrom(today);
        // A count of 0 means the birthday is today, so the greeting is shown instead of a day
        // count.
        countText.setText(days == 0 ? "今天是你的生日，生日快乐！" : "距离下个生日还有" + days + "天");
    }
}
