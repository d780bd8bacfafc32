/*
 * A centred "下拉刷新" label whose layout params fill the parent's width and are 60dp high, converted
 * to pixels by dp2px.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.utils.DensityUtils;

/** The pull-to-refresh header of a list, 60dp high. */
public class RefreshHeaderView extends TextView {

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 60)));
    }
}
