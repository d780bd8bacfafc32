/*
 * Shows greeting cards as tabbed pages fetched from the server. Each card with a URL becomes a
 * web-based page and the rest become local card pages. If the fetch fails or returns no cards, a
 * single local card is shown with the tabs hidden. The pager adapter serves fragments and titles
 * from two parallel lists that are filled before it is notified, and leaving through back or the
 * home button logs a cancel event tagged with the caller's source.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.entity.CardItem2;
import com.evnozo.Interlocution.entity.CardList;
import com.evnozo.Interlocution.fragement.HtmlCardFragment;
import com.evnozo.Interlocution.fragement.LocalCardFragment;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.ThemeUtils;
import com.evnozo.Interlocution.view.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CardActivity extends BaseFragmentActivity {
    CardList cardList;
	
	private CustomViewPager viewPager;
	private TabLayout tabLayout;
	private CardPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private ArrayList<String> titles = new ArrayList<>();
	private String fromSource = "";
    /**
     * Pager positions of cards that have a URL; getItem checks this list to label its analytics
     * event.
     */
    private ArrayList<Integer> customIndexes = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate so the inflated views pick it up.
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.all_cards_layout);
		setTitle("贺卡");
		// Null when the launching intent has no from extra; reportCancel passes it on unchanged.
		fromSource = getIntent().getStringExtra("from");
		tabLayout = findViewById(R.id.indicator);
		viewPager = findViewById(R.id.vp_cards);
		pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// When offline the pager stays empty and no fallback card is added.
		if (!ApiClient.isNetworkAvailable(CardActivity.this))
		{
		    showToast("没有网络:(");
			return;
		}

        loadCards();
	}

	/**
	 * Reads the shared fragments and titles lists, which have to stay the same length and
	 * index-aligned.
	 */
	public class CardPagerAdapter extends FragmentPagerAdapter {
		public CardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
		    // Runs when the pager first creates the fragment for a position. For cards [A with
		    // URL, B without, C with URL], customIndexes is [0, 2], so position 1 logs normal_card
		    // while 0 and 2 log customized_card.
		    MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(),
                    "birth_card_share", !customIndexes.contains(position) ? "normal_card" : "customized_card");
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

    private void loadCards()
    {
        ApiClient.getCards(new ApiCallback<CardList>() {
            @Override
            public void onSuccess(int status, CardList response) {
                cardList = response;
                // A null or empty list falls back to the default card, just as a failed request
                // does.
                if (cardList.getCards() == null || cardList.getCards().size() == 0)
                {
                    showDefaultCard();
                    return;
                }
                showCards(cardList.getCards());
            }

            @Override
            public void onError(ApiException exception) {
                showDefaultCard();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Appends one title and one fragment per card at the same index, so each tab label matches its
     * page.
     */
    private void showCards(ArrayList<CardItem2> cards)
    {
        int index = 0;
        for (CardItem2 card : cards)
        {
            titles.add(card.getTitle());
            if (StringUtils.isNotEmpty(card.getUrl()))
            {
                customIndexes.add(index);
                fragments.add(HtmlCardFragment.newInstance(card.getUrl()));
            }
            else
            {
                fragments.add(new LocalCardFragment());
            }
            index++;
        }
        pagerAdapter.notifyDataSetChanged();

        // Tabs are attached after the adapter is notified so they are built from the filled
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * fallback to default card
     */
    private void showDefaultCard()
    {
        LocalCardFragment localCardFragment = new LocalCardFragment();
        fragments.add(localCardFragment);
        titles.add("普通贺卡");
        pagerAdapter.notifyDataSetChanged();
        // With only one page, the tab strip is hidden.
        tabLayout.setVisibility(View.GONE);
    }
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Unlike in the WeChat activity, the home item is still passed to the superclass after
		// logging the cancel.
		if (item.getItemId() == android.R.id.home) {
			reportCancel();
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public void onBackPressed() {
		reportCancel();
		super.onBackPressed();
	}

	private void reportCancel()
	{
		DensityUtils.onEvent(this, "birth_card", fromSource, "cancel");
	}
}
