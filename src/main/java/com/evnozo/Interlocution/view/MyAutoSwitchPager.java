package com.evnozo.Interlocution.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that moves to the next page every few seconds while it is attached, wrapping to the first. */
public class MyAutoSwitchPager extends ViewPager {

    private long interval;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                int page = (getCurrentItem() + 1) % count;
                setCurrentItem(page, page != 0 || smoothWrap);
            }
            postDelayed(this, interval);
        }
    };

    private boolean smoothWrap;

    public MyAutoSwitchPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts switching every intervalMs; smoothWrap scrolls back to the first page instead of jumping. */
    public void startAutoSwitch(long intervalMs, boolean smoothWrap) {
        this.interval = intervalMs;
        this.smoothWrap = smoothWrap;
        removeCallbacks(next);
        postDelayed(next, intervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (interval > 0) {
            removeCallbacks(next);
            postDelayed(next, interval);
        }
    }
}
