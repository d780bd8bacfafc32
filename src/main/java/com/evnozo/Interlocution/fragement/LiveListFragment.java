/*
 * Shows live rooms in a two-column grid, ten per page. refresh resets to page 0 and replaces the
 * list, and scrolling to the bottom appends the next page. The loading flag drops any request made
 * while another is in flight. pageIndex advances only when a page brings items.
 */
package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.adapter.LiveListAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.entity.LiveEntity;
import com.evnozo.Interlocution.entity.LiveListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The live tab: the open live rooms in two columns, a page at a time. The first page loads again
 * each time the tab is shown; scrolling to the end loads the next.
 */
public class LiveListFragment extends BaseHomeFragment {

    private static final int PAGE_SIZE = 10;

    private LiveListAdapter adapter;
    private View emptyView;
    /**
     * The index of the next page to request. It starts at 0 and grows by one for each non-empty
     * page received.
     */
    private int pageIndex = 0;
    /**
     * True while a request is in flight; it is cleared in both callbacks.
     */
    private boolean loading;

    public static LiveListFragment newInstance() {
        return new LiveListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_live_empty);
        RecyclerView list = view.findViewById(R.id.live_list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new LiveListAdapter(getActivity(), new ArrayList<LiveEntity>());
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll once the list cannot scroll further down, which
                // means the last row is showing.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    load(true);
                }
            }
        });
        refresh();
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // The adapter is null until onViewCreated has run, so a selection before then skips the
        // refresh, which onViewCreated then does itself.
        if (adapter != null) {
            refresh();
        }
    }

    private void refresh() {
        pageIndex = 0;
        load(false);
    }

    private void load(boolean more) {
        // A call made while a request is in flight is dropped rather than queued.
        if (loading) {
            return;
        }
        loading = true;
        ApiClient.getLiveList("livelist", pageIndex, PAGE_SIZE, new ApiCallback<LiveListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, LiveListResponse response) {
                // The flag is cleared before the isAdded check, so a reply that arrives after
                // detaching does not block later loads.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                // On a refresh the old rooms are removed only when the reply arrives, so they stay
                // visible until then.
                if (!more) {
                    adapter.clear();
                }
                // A missing response, wrapper or list is treated as an empty page.
                List<LiveEntity> page = response == null || response.getCommonArrayResp() == null
                        ? null : response.getCommonArrayResp().getList();
                if (page != null && !page.isEmpty()) {
                    // Page 0 bringing 10 rooms moves pageIndex to 1. If page 1 then comes back
                    // empty, the index stays at 1 and the next scroll asks for page 1 again.
                    pageIndex++;
                    adapter.addAll(page);
                }
                // The empty note tracks the adapter's total count, not the size of this page.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ApiException e) {
                loading = false;
                if (!isAdded()) {
                    return;
                }
                // A failed request leaves the list and pageIndex as they were.
                showToast(e.getMessage());
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
