// Stand-in for the IRecyclerView library: a RecyclerView whose adapter is wrapped with a refresh header, header views, footer views and a load-more footer.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class IRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 3;
    // Rows before the wrapped adapter's first item: the refresh header and the header container.
    private static final int LEADING = 2;

    private final FrameLayout refreshHeaderContainer;
    private final LinearLayout headerContainer;
    private final LinearLayout footerContainer;
    private final FrameLayout loadMoreFooterContainer;
    private View refreshHeaderView;
    private View loadMoreFooterView;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private Adapter iAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY = -1;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerContainer = verticalContainer(context);
        footerContainer = verticalContainer(context);
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Layout attributes are read by name: refreshEnabled, loadMoreEnabled, refreshHeaderLayout, loadMoreFooterLayout.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("refreshEnabled".equals(name)) {
                refreshEnabled = attrs.getAttributeBooleanValue(i, true);
            } else if ("loadMoreEnabled".equals(name)) {
                setLoadMoreEnabled(attrs.getAttributeBooleanValue(i, true));
            } else if ("refreshHeaderLayout".equals(name)) {
                setRefreshHeaderView(LayoutInflater.from(context).inflate(attrs.getAttributeResourceValue(i, 0), refreshHeaderContainer, false));
            } else if ("loadMoreFooterLayout".equals(name)) {
                setLoadMoreFooterView(LayoutInflater.from(context).inflate(attrs.getAttributeResourceValue(i, 0), loadMoreFooterContainer, false));
            }
        }
    }

    private static LinearLayout verticalContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setIAdapter(Adapter adapter) {
        if (getAdapter() instanceof WrapperAdapter) {
            ((WrapperAdapter) getAdapter()).release();
        }
        iAdapter = adapter;
        setAdapter(new WrapperAdapter(adapter));
    }

    public Adapter getIAdapter() {
        return iAdapter;
    }

    public void setRefreshHeaderView(View view) {
        refreshHeaderContainer.removeAllViews();
        refreshHeaderView = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT;
        refreshHeaderContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }

    public void setLoadMoreFooterView(View view) {
        loadMoreFooterContainer.removeAllViews();
        loadMoreFooterView = view;
        loadMoreFooterContainer.addView(view);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void addHeaderView(View view) {
        headerContainer.addView(view);
    }

    public void addFooterView(View view) {
        footerContainer.addView(view);
    }

    public LinearLayout getHeaderContainer() {
        return headerContainer;
    }

    public LinearLayout getFooterContainer() {
        return footerContainer;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        setContainerHeight(loadMoreFooterContainer, enabled ? LayoutParams.WRAP_CONTENT : 0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** true shows the refresh header and calls onRefresh (when refreshing is enabled and not already running); false hides it. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !this.refreshing && refreshEnabled) {
            this.refreshing = true;
            setContainerHeight(refreshHeaderContainer, refreshHeight());
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else if (!refreshing) {
            this.refreshing = false;
            setContainerHeight(refreshHeaderContainer, 0);
        }
    }

    private int refreshHeight() {
        if (refreshHeaderView == null) {
            return 0;
        }
        int height = refreshHeaderView.getLayoutParams().height;
        if (height > 0) {
            return height;
        }
        refreshHeaderView.measure(0, 0);
        return refreshHeaderView.getMeasuredHeight();
    }

    private static void setContainerHeight(View container, int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    /** The refresh row may have no height, so "at the top" means that row is laid out at the top edge. */
    @Override
    public boolean canScrollVertically(int direction) {
        View slot = (View) refreshHeaderContainer.getParent();
        if (direction < 0 && slot != null && slot.getParent() == this && slot.getTop() >= getPaddingTop()) {
            return false;
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    /** Pulling down at the top opens the refresh header; releasing it past its full height starts a refresh. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshEnabled && !refreshing && refreshHeaderView != null) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downY = e.getY();
            } else if (action == MotionEvent.ACTION_MOVE && downY >= 0) {
                int pull = (int) ((e.getY() - downY) / 2);
                if (pull > 0 && !canScrollVertically(-1)) {
                    setContainerHeight(refreshHeaderContainer, Math.min(pull, refreshHeight() * 2));
                    return true;
                }
                setContainerHeight(refreshHeaderContainer, 0);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                downY = -1;
                int pulled = refreshHeaderContainer.getLayoutParams().height;
                if (pulled > 0) {
                    setContainerHeight(refreshHeaderContainer, 0);
                    if (action == MotionEvent.ACTION_UP && pulled >= refreshHeight()) {
                        setRefreshing(true);
                    }
                }
            }
        }
        return super.onTouchEvent(e);
    }

    /** When scrolling stops with the last item row (or a row after it) shown, load-more is asked for. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadMoreEnabled || refreshing || onLoadMoreListener == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        Adapter adapter = getAdapter();
        // This stub asks for load-more only under a LinearLayoutManager (which includes
        // GridLayoutManager), so a StaggeredGridLayoutManager never triggers onLoadMore here,
        // unlike IRecyclerView, which also supports staggered grids.
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null || layoutManager.getChildCount() == 0) {
            return;
        }
        // The footer rows may have no height (nothing added, or the load-more footer hidden), so the wrapped adapter's last item counts.
        int lastItem = adapter.getItemCount() - 1 - (adapter instanceof WrapperAdapter ? 2 : 0);
        if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= lastItem) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private View containerFor(int viewType) {
        switch (viewType) {
            case TYPE_REFRESH_HEADER:
                return refreshHeaderContainer;
            case TYPE_HEADER:
                return headerContainer;
            case TYPE_FOOTER:
                return footerContainer;
            default:
                return loadMoreFooterContainer;
        }
    }

    private static final class SlotHolder extends ViewHolder {
        SlotHolder(Context context) {
            super(new FrameLayout(context));
            itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private final class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + LEADING, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + LEADING, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + LEADING, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + LEADING, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + LEADING, to + LEADING);
            }
        };

        WrapperAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + LEADING + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int count = getItemCount();
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == 1) {
                return TYPE_HEADER;
            } else if (position == count - 2) {
                return TYPE_FOOTER;
            } else if (position == count - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - LEADING);
        }

        private boolean isSlot(int viewType) {
            return viewType >= TYPE_REFRESH_HEADER && viewType <= TYPE_LOAD_MORE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return isSlot(viewType) ? new SlotHolder(parent.getContext()) : inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, java.util.Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof SlotHolder)) {
                inner.onBindViewHolder(holder, position - LEADING, payloads);
                return;
            }
            // Each slot view is a single view shared by whichever holder shows its row.
            View slot = containerFor(holder.getItemViewType());
            if (slot.getParent() != holder.itemView) {
                if (slot.getParent() != null) {
                    ((ViewGroup) slot.getParent()).removeView(slot);
                }
                ((ViewGroup) holder.itemView).addView(slot);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof SlotHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof SlotHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof SlotHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup itemLookup = grid.getSpanSizeLookup();
                // Header and footer rows take the whole width; item rows keep their own span.
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isSlot(getItemViewType(position)) ? grid.getSpanCount() : itemLookup.getSpanSize(position - LEADING);
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
