/*
 * Fills a MyAutoSwitchPager from a BannerFactory builder. The container is hidden when there is
 * nothing to show; otherwise the pager gets the builder's height, one pre-built view per banner, a
 * dot row kept in step by a page listener, and auto-switching. type is read only at tap time, so
 * setType may come before or after showBanner.
 */
package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.BannerListResponse.Banner;
import com.evnozo.Interlocution.banner.BannerFactory;
import com.evnozo.Interlocution.view.MyAutoSwitchPager;

import java.util.List;

/**
 * Shows a banner strip in a pager: its height, pages that open their link, one indicator dot per
 * page and switching every 3 seconds. The type is sent with each banner tap's statistics event.
 */
public class BannerHelper {

    private final Activity activity;
    private final boolean smoothWrap;
    private int type;

    public BannerHelper(Activity activity, boolean smoothWrap) {
        this.activity = activity;
        this.smoothWrap = smoothWrap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showBanner(int first, ViewGroup container, MyAutoSwitchPager pager, final LinearLayout indicator,
                           BannerFactory.BannerPageBuilder builder) {
        List<Banner> banners = builder.getBanners();
        // A missing pager or an empty list hides the container, if there is one, and stops;
        // nothing else is touched.
        if (pager == null || banners.isEmpty()) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return;
        }
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        // The builder's height is in dp: at density 3, 150 dp gives 450 px.
        lp.height = DensityUtils.dp2px(activity, (float) builder.getHeight());
        pager.setLayoutParams(lp);
        final List<View> pages = builder.build(activity, new BannerFactory.BannerClickListener() {
            @Override
            public void onBannerClick(Banner banner) {
                DensityUtils.onEvent(activity, "banner_click", String.valueOf(type));
                DensityUtils.openLink(activity, banner.getLink());
            }
        });
        // The views are built once and shared: instantiateItem adds the stored view and
        // destroyItem removes it, so each page view is in the pager at most once at a time.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                parent.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        if (indicator != null) {
            indicator.removeAllViews();
            int size = DensityUtils.dp2px(activity, 6f);
            // Dots appear only for two or more pages; one banner leaves the row empty. Each dot is
            // 6 dp square with half that as a margin on each side: at density 2, 12 px with 6 px
            // margins.
            for (int i = 0; i < pages.size() && pages.size() > 1; i++) {
                LinearLayout.LayoutParams dot = new LinearLayout.LayoutParams(size, size);
                dot.leftMargin = size / 2;
                dot.rightMargin = size / 2;
                indicator.addView(new View(activity), dot);
            }
        }
        // Clears listeners left by an earlier showBanner call so that dot updates do not pile up.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(indicator, position);
            }
        });
        pager.setCurrentItem(first);
        // ViewPager does not fire onPageSelected when first is already the current item, so the
        // dot is set here as well.
        selectDot(indicator, first);
        pager.startAutoSwitch(3000, smoothWrap);
    }

    /**
     * Does nothing for a null indicator; a position with no dot leaves every dot grey.
     */
    private static void selectDot(LinearLayout indicator, int position) {
        for (int i = 0; indicator != null && i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackgroundResource(i == position ? R.drawable.circle_red_dot : R.drawable.circle_grey_dot);
        }
    }
}
