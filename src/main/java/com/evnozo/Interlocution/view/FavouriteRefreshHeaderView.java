package com.evnozo.Interlocution.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The pull-to-refresh header of the app's lists: a spinner and a label. */
public class FavouriteRefreshHeaderView extends LinearLayout {

    public FavouriteRefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(60, 60));
        TextView label = new TextView(context);
        label.setText("正在刷新...");
        addView(label);
    }
}
