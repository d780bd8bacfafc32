/*
 * Builds a centred row in code: a 20dp spinner and a label, with 12dp padding around the row and
 * between the spinner and the label. All sizes are converted to pixels by dp2px.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnozo.Interlocution.utils.DensityUtils;

/** The load-more footer of a list: a small spinner and "加载中...". */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context), new LayoutParams(DensityUtils.dp2px(context, 20), DensityUtils.dp2px(context, 20)));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        addView(text);
    }
}
