/*
 * Lists four entries and opens the matching screen when one is tapped.
 */
package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evnozo.Interlocution.CardActivity;
import com.evnozo.Interlocution.FestivalActivity;
import com.evnozo.Interlocution.NewYearLuckyDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TarotDivineGameActivity;

/** The third tab of the older main screen: greeting cards, festivals, the new-year luck and the tarot spread. */
public class ThreeFragment extends BaseFragment {

    /**
     * ENTRIES and SCREENS are parallel arrays. The tapped row's position indexes SCREENS, so both
     * must keep the same length and order, or a tap opens the wrong screen or goes out of bounds.
     */
    private static final String[] ENTRIES = {"贺卡", "节日节气", "新年运势", "塔罗占卜"};
    private static final Class<?>[] SCREENS = {CardActivity.class, FestivalActivity.class,
            NewYearLuckyDetailActivity.class, TarotDivineGameActivity.class};

    public static ThreeFragment newInstance() {
        return new ThreeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the fragment_list layout must be a ListView, because the inflated view is
        // cast to one and returned as the whole fragment view.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, ENTRIES));
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(getActivity(), SCREENS[position])));
        return listView;
    }
}
