/*
 * Shows a paged list of the latest posts in a pull-to-refresh recycler view, filtered by a post
 * type picked from a one-row grid above it. setupRecyclerView wires up the list and starts the
 * first page load and the type load. Refresh, load-more and a type click all end in loadPosts,
 * which pages by the id of the last post received and ignores any success reply that is not the
 * newest request. Each type's first visible position is saved when the user leaves that type and
 * restored when its first page arrives again. A back-to-top bar appears when scrolling down and
 * hides when scrolling up or at the top.
 */
package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.adapter.AnswerAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.PostListResponse;
import com.evnozo.Interlocution.api.TypeListResponse;
import com.evnozo.Interlocution.entity.PostType;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView;
import com.evnozo.Interlocution.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LatestPostFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    @BindView(R.id.recyclerView)
    IRecyclerView recyclerView;

    @BindView(R.id.gv_type)
    GridView gvType;

    @BindView(R.id.topLayout)
    LinearLayout topLayout;

    /**
     * Post type sent with every page request and used as the key into scrollPositions; 0 until the
     * user picks a type.
     */
    private int typeId = 0;
    /**
     * Empty means the next request asks for the first page. After each non-empty page it holds
     * that page's last post id, so the next request continues after it.
     */
    private String lastPostId = "";
    private final int pageSize = 10;

    private LinearLayoutManager layoutManager;

    /**
     * Set when the saved position lay below the visible rows; the scroll listener then finishes
     * the alignment once.
     */
    private boolean scrollPending = false;

    /**
     * Maps a type id to the adapter position that was first visible when the user switched away
     * from that type.
     */
    private HashMap<Integer, Integer> scrollPositions = new HashMap<>();

    /**
     * Target kept for the scroll listener's second alignment step.
     */
    private int pendingScrollPosition;

    /**
     * Counts page requests. Only the reply to the latest one is shown, so a page asked before a
     * type change, refresh or later load-more is dropped.
     */
    private int postRequests;

    public static LatestPostFragment newInstance() {
        return new LatestPostFragment();
    }

    AnswerAdapter adapter;
    View container_404;

    public LatestPostFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_post_layout, null);
        ButterKnife.bind(this, view);

        // Inflated here because setupRecyclerView, run later from onActivityCreated, adds it as a
        // list header.
        container_404 = inflater.inflate(R.layout.community_notice_layout, null);
        noticeListView = container_404.findViewById(R.id.list_fail);
        return view;
    }

    MyListView noticeListView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views and created container_404, all of which
        // setupRecyclerView uses.
        setupRecyclerView();
    }

    /**
     * Moves savedPosition to the top of the list. With rows 3 to 8 visible: 2 uses
     * scrollToPosition; 5 is on screen, so the list scrolls by the top of child 5-3=2; 12 is first
     * scrolled into view at the bottom, and onScrolled then scrolls it to the top.
     */
    private void scrollToSavedPosition(int savedPosition) {
        pendingScrollPosition = savedPosition;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (savedPosition <= first) {
            //当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(savedPosition);
        } else if (savedPosition <= last) {
            //当要置顶的项已经在屏幕上显示时
            int top = recyclerView.getChildAt(savedPosition - first).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            recyclerView.scrollToPosition(savedPosition);
            scrollPending = true;
        }
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        FavouriteRefreshHeaderView favouriteRefreshHeaderView = new FavouriteRefreshHeaderView(getActivity());
        // Refresh header is 80dp high, converted to pixels for the current screen density.
        favouriteRefreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 80.0F)));
        recyclerView.setRefreshHeaderView(favouriteRefreshHeaderView);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        adapter = new AnswerAdapter(getActivity(), AnswerAdapter.TYPE_LATEST);
        adapter.setPlayMode("video_play_all"); //自动播放视频
        recyclerView.setIAdapter(adapter);
        recyclerView.addHeaderView(container_404);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollPending) {
                    scrollPending = false;
                    // n is the target's index among the attached children; the range check skips
                    // alignment when the target is not laid out.
                    int n = pendingScrollPosition - layoutManager.findFirstVisibleItemPosition();
                    if (n >= 0 && n < recyclerView.getChildCount()) {
                        View child = recyclerView.getChildAt(n);
                        int top = child.getTop();
                        recyclerView.scrollBy(0, top);
                    }
                }

                // canScrollVertically(-1) is false only at the very top, where the bar is never
                // shown.
                if (!recyclerView.canScrollVertically(-1)) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    // Small moves in either direction leave the bar as it is; only a step up of
                    // more than 10px hides it and a step down of more than 20px shows it.
                    if (dy < -10) {
                        topLayout.setVisibility(View.GONE);
                    } else if (dy > 20) {
                        topLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicking the bar jumps to the first row and hides the bar.
                recyclerView.scrollToPosition(0);
                topLayout.setVisibility(View.GONE);
            }
        });
        // Starts with lastPostId empty, so this fetches the first page for typeId 0.
        loadPosts();
        hideNoticeView();
        loadTypes();
    }

    public void hideNoticeView() {
        if (noticeListView == null) {
            return;
        }
        noticeListView.setVisibility(View.GONE);
    }


    private void loadTypes() {
        ApiClient.getPostTypes(new ApiCallback<TypeListResponse>() {
            @Override
            public void onSuccess(int code, TypeListResponse data) {
                // The reply can arrive after the activity is gone; nothing is touched then.
                if (getActivity() == null || getActivity().isFinishing() || data == null) {
                    return;
                }
                if (data.getTypes() != null && data.getTypes().size() > 0) {
                    gvType.setVisibility(View.VISIBLE);
                    // One column per type, so every type sits in a single row.
                    gvType.setNumColumns(data.getTypes().size());
                    // A fresh adapter marks the type equal to typeId, so the selection survives a
                    // reload of the types.
                    gvType.setAdapter(new PostTypeAdapter(data.getTypes()));
                } else {
                    gvType.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 尝试刷新Recyclerview
     */
    @Override
    public void onRefresh() {
        // Emptying lastPostId and the adapter makes loadPosts fetch the first page and restore the
        // saved scroll position.
        lastPostId = "";
        if (adapter != null) {
            adapter.clearData();
        }
        loadPosts();
        loadTypes();
    }

    /**
     * 加载帖子
     */
    private void loadPosts() {
        if (recyclerView == null) {
            return;
        }
        // Raising the counter makes every reply still in flight from an earlier request stale.
        final int request = ++postRequests;
        ApiClient.getLatestPosts(lastPostId, pageSize, typeId, new ApiCallback<PostListResponse>() {
            @Override
            public void onSuccess(int code, PostListResponse newData) {
                if (request != postRequests) {
                    return;
                }
                recyclerView.setRefreshing(false);
                // An empty page leaves lastPostId as it was, so the next load-more sends the same
                // request again.
                if (newData == null || newData.getPosts() == null || newData.getPosts().size() == 0) {
                    return;
                }
                adapter.addData(newData.getPosts());
                // An empty lastPostId marks a first page, after startup, refresh or a type switch.
                // The type's saved position is restored, or 0 if none was saved.
                if (TextUtils.isEmpty(lastPostId)) {
                    // Any exception from the scroll is ignored so lastPostId is still updated
                    // below.
                    try {
                        int y = 0;
                        if (scrollPositions.get(typeId) != null)
                            y = scrollPositions.get(typeId);
                        scrollToSavedPosition(y);
                    } catch (Exception e) {
                    }
                }
                // Next load-more continues after the last post of this page.
                lastPostId = newData.getPosts().get(newData.getPosts().size() - 1).getId();
            }

            @Override
            public void onError(ApiException e) {
                // Stops the refresh indicator and shows the error text.
                recyclerView.setRefreshing(false);
                showToast(e.getMessage());
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 尝试加载更多数据
     */
    @Override
    public void onLoadMore() {
        // Continues from lastPostId; the refresh state is left alone.
        loadPosts();
    }


    /**
     * Same as onRefresh(), but the type grid is kept, so its selection stays.
     */
    public void resetAndLoadPosts() {
        lastPostId = "";
        if (adapter != null) {
            adapter.clearData();
        }
        loadPosts();
    }

    /**
     * Feeds the type grid; a click changes the fragment's typeId and scrollPositions and reloads
     * the posts.
     */
    class PostTypeAdapter extends BaseAdapter {
        private ArrayList<PostType> postTypes = new ArrayList<>();

        public PostTypeAdapter(ArrayList<PostType> postTypes) {
            // Only the type whose id equals the fragment's current typeId is marked here; other
            // flags keep whatever value they had.
            for (PostType type : postTypes) {
                if (type.getId() == LatestPostFragment.this.typeId) {
                    type.setSelected(true);
                }
            }
            this.postTypes = postTypes;
        }


        @Override
        public int getCount() {
            return postTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return postTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the passed view is never reused.
            view = View.inflate(LatestPostFragment.this.getActivity(), R.layout.item_post_type, null);
            TextView tv_type = view.findViewById(R.id.tv_type);
            final PostType postType = postTypes.get(i);
            tv_type.setText(postType.getName());
            if (postType.isSelected()) {
                tv_type.setTextColor(getResources().getColor(R.color.white));
                tv_type.setBackgroundColor(getResources().getColor(R.color.red));
            } else {
                tv_type.setTextColor(getResources().getColor(R.color.dark_light));
                tv_type.setBackgroundResource(R.drawable.shape_rectangle_normal);
            }
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Leaves only the clicked type selected.
                    for (PostType type : postTypes) {
                        type.setSelected(type.getId() == postType.getId());
                    }
                    // The position must be saved under the old typeId, before typeId changes
                    // below.
                    int y = layoutManager.findFirstVisibleItemPosition();
                    scrollPositions.put(typeId, y);
                    notifyDataSetChanged();
                    typeId = postType.getId();
                    // Reloads with the new typeId; the first page then restores any position saved
                    // for that type.
                    resetAndLoadPosts();
                }
            });
            return view;
        }
    }
}
