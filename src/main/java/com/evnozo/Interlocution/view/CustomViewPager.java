/*
 * A ViewPager with no added behaviour: both constructors pass their arguments straight to
 * ViewPager.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The card screen's pager. */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
