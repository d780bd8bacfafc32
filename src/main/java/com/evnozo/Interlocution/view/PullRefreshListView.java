package com.evnozo.Interlocution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnozo.Interlocution.utils.DensityUtils;

/**
 * A ListView with one header row that shows the refresh state. Pulling the list down from its top
 * past the header's height, or startRefresh, runs the refresh listener; onRefreshComplete ends it.
 * Scroll events go on to the listener given to setScrollListener.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;
    private boolean refreshing;
    private float downY = -1;

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = DensityUtils.dp2px(context, 50);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Not selectable: item clicks never reach the header row.
        addHeaderView(header, null, false);
        showHeader(0);
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Shows the refreshing header and runs the refresh listener, unless a refresh is running. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setText("正在刷新...");
        showHeader(headerHeight);
        setSelection(0);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        showHeader(0);
    }

    private void showHeader(int height) {
        // ListView sizes a row of height 0 by its content, so the hidden header keeps 1px and draws nothing.
        header.getLayoutParams().height = Math.max(1, height);
        header.setVisibility(height > 0 ? VISIBLE : INVISIBLE);
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        int pulled = (int) ((ev.getY() - downY) / 2);
                        header.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                        showHeader(pulled);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean pulledEnough = downY >= 0 && (ev.getY() - downY) / 2 >= headerHeight;
                    downY = -1;
                    if (pulledEnough && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        showHeader(0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
