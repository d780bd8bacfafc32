package com.evnozo.Interlocution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The load-more footer of the app's lists (the root of their loadMoreFooterLayout): hidden,
 * loading, at the end or failed. A new page may be asked for only while it is hidden or failed.
 */
public class FavouriteLoadFooterView extends LinearLayout {

    public enum LoadStatus {GONE, LOADING, THE_END, ERROR}

    private final ProgressBar progress;
    private final TextView label;
    private LoadStatus status;

    public FavouriteLoadFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(60, 60));
        label = new TextView(context);
        addView(label);
        setStatus(LoadStatus.GONE);
    }

    public LoadStatus getStatus() {
        return status;
    }

    public void setStatus(LoadStatus status) {
        this.status = status;
        progress.setVisibility(status == LoadStatus.LOADING ? VISIBLE : GONE);
        label.setVisibility(status == LoadStatus.GONE ? GONE : VISIBLE);
        label.setText(status == LoadStatus.LOADING ? "正在加载..." : status == LoadStatus.THE_END ? "没有更多了" : "加载失败");
    }

    public boolean canLoadMore() {
        return status == LoadStatus.GONE || status == LoadStatus.ERROR;
    }
}
