/*
 * Shows three list pages in a ViewPager, one CommonListFragment per category, with a row of tabs
 * kept in step with the pager. A tap on a tab moves the pager, and every page change, by tap or
 * swipe, recolours the tabs through selectTab. showNewItems is public so other code can show or
 * hide the dot of a tab.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evnozo.Interlocution.fragement.CommonListFragment;

/**
 * The master's reply lists on three tabs: questions waiting for an answer, questions put to the
 * master (with a dot while it has unseen ones) and the master's own answers.
 */
public class TarotAudioReplyListActivity extends BaseActivity {

    /**
     * CATEGORIES, TABS and DOTS are parallel: index i is one page's category, tab view and dot
     * view.
     */
    private static final String[] CATEGORIES = {"待解", "向我提问", "我的解答"};
    private static final int[] TABS = {R.id.tab_pending, R.id.tab_asked, R.id.tab_answers};
    private static final int[] DOTS = {R.id.dot_pending, R.id.dot_asked, R.id.dot_answers};

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_audio_reply_list);
        setTitle("我的解答");
        pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps fragments it has created in the fragment manager, so getItem
        // runs only for a page not created yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                CommonListFragment fragment = new CommonListFragment();
                fragment.setCategory(CATEGORIES[position]);
                return fragment;
            }

            @Override
            public int getCount() {
                return CATEGORIES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < TABS.length; i++) {
            // A final copy of i per tab, since each listener must keep its own position.
            final int position = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        // ViewPager does not report its first page as selected, so the starting tab is coloured
        // here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(i == position ? R.color.red : R.color.dark_light));
        }
    }

    /** Shows or hides the unseen-items dot of tab listType. */
    public void showNewItems(int listType, boolean hasNew) {
        // listType must be 0, 1 or 2 to index DOTS; any other value throws
        // ArrayIndexOutOfBoundsException.
        findViewById(DOTS[listType]).setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }
}
