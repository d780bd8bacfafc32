/*
 * Asks MyApplication for the festival list and fills a ListView with one row per festival, showing
 * its title, month and day and the days left until it. The adapter and the click listener are set
 * only inside the loadFestival callback, so the list stays empty until that list arrives.
 */
package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evnozo.Interlocution.FestivalDetailActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.entity.ConsultItem;

import java.util.ArrayList;

/** The second tab of the older main screen: the coming festivals and solar terms; a tap opens one. */
public class TwoFragment extends BaseFragment {

    public static TwoFragment newInstance() {
        return new TwoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        MyApplication.getInstance().loadFestival(festivals -> {
            BirthDate today = BirthDate.today();
            ArrayList<String> rows = new ArrayList<>();
            for (ConsultItem festival : festivals) {
                // daysFrom counts from today to the festival's date. A value of 0 shows as today,
                // and any other value shows as the number of days left.
                int days = festival.getDate().daysFrom(today);
                rows.add(festival.getTitle() + "  " + festival.getDate().getMonth() + "月" + festival.getDate().getDay() + "日  "
                        + (days == 0 ? "今天" : "还有" + days + "天"));
            }
            listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent(getActivity(), FestivalDetailActivity.class);
                // Rows are built in the order of festivals, so a row's position picks its
                // festival, which is passed whole to the detail screen.
                intent.putExtra("festivalInfo", festivals.get(position));
                startActivity(intent);
            });
        });
        return listView;
    }
}
