package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.evnozo.Interlocution.TarotAudioReplyListActivity;
import com.evnozo.Interlocution.adapter.AnswerAdapter;
import com.evnozo.Interlocution.adapter.QuestionAdapter2;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse2;
import com.evnozo.Interlocution.entity.Interpretation;
import com.evnozo.Interlocution.entity.ReplyItem;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one of three lists, chosen by the category string; the switches below match only the
 * literals "我的解答", "待解" and "向我提问", and any other category leaves the fragment with no adapter and
 * nothing loaded.
 */
public class CommonListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    private String category = "";
    private QuestionAdapter2 questionAdapter;
    private List<ReplyItem> replies = new ArrayList<>();
    private int pageNumber = 0;
    private int pageSize = 10;
    AnswerAdapter answerAdapter;
    @BindView(R.id.recyclerView)
    public IRecyclerView recyclerView;
    @BindView(R.id.noInternetLayout)
    LinearLayout noInternetLayout;
    @BindView(R.id.rl_nothing)
    LinearLayout nothingLayout;
    private TextView noInternetText;
    private Button refreshButton;
    /**
     * Stays true until the first response arrives, success or error; while true, onStart loads and
     * setUserVisibleHint does not.
     */
    private boolean firstLoad=true;
    private ApiResponse2<Interpretation> interpretationResponse;
    private ApiResponse2<ReplyItem> replyResponse;
    private boolean hasNewItems=false;
    /**
     * Passed to the host activity's showNewItems; set to 1 when the view is created and again on
     * destroy.
     */
    private int listType;
    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    private void resetListType() {
        this.listType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_common_list,container,false);
        ButterKnife.bind(this, view);
        // These two views are looked up by hand rather than bound, so the generated unbind leaves
        // them set.
        noInternetText=view.findViewById(R.id.tv_nointernet);
        refreshButton=view.findViewById(R.id.btn_refresh);
        resetListType();
        return view;
    }

    /**
     * setCategory must be called before this runs, because the adapter and retry listeners are
     * created from the category here; onStart comes later and depends on them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupByCategory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // comparison result is ignored
        getCategory().equals("待解");
        // Only the first start loads; later starts keep the current list.
        if(firstLoad){
            onRefresh();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // comparison result is ignored
        getCategory().equals("待解");
        // Skips reloading until the first request has finished, so the initial load from onStart
        // is not doubled.
        if(firstLoad){
            return;
        }
        if(isVisibleToUser){
            onRefresh();
            // The host must be a TarotAudioReplyListActivity, otherwise this cast throws.
            if(getCategory().equals("向我提问")){

                ((TarotAudioReplyListActivity) getActivity()).showNewItems(listType,false);
            }
        }
    }
    /**
     * Compares the stored read ids with the ids in this response and stores the response's ids in
     * their place. Example: stored {a, b}, response {a, b, c}: sizes differ and c is unseen, so
     * new items are reported and {a, b, c} is saved. New items are flagged only while firstLoad is
     * true.
     */
    private void updateReadState(ApiResponse2<ReplyItem> res) {
        // A reply that comes after the user left has no screen to mark.
        if (getActivity() == null) {
            return;
        }
//检查是否有未读
        Set<String> set = PrefUtils.getReadIds(getContext());
        Set<String> current = new HashSet<String>();
        // A size mismatch alone counts as new, even when every returned id was already stored.
        if (set.size()!=res.getData().size()&&firstLoad) hasNewItems=true;
        for (ReplyItem item : res.getData()) {
            //有未读
            current.add(item.getId());
            if (firstLoad &&!set.contains(item.getId())) {
                hasNewItems = true;
            }
        }
        // Replaces the stored set instead of merging, so ids missing from this response are
        // forgotten. Only the first page is stored, as the next first load compares with it.
        if (pageNumber == 0) {
            PrefUtils.saveReadIds(getContext(), current);
        }
        ((TarotAudioReplyListActivity) getActivity()).showNewItems(listType,hasNewItems);
        // Cleared after reporting so a later call starts from false.
        hasNewItems=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetListType();
    }

    private void setupByCategory() {
        switch (getCategory()) {
            case "我的解答":
                setupAnswerList();
                break;
            case "待解":
                setupPendingList();
                break;

            case "向我提问":
                setupAskedList();
                break;
        }
    }
    /**
     * Shared by all three lists; this fragment receives both the pull-to-refresh and load-more
     * callbacks.
     */
    private void setupRecyclerView(RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        FavouriteRefreshHeaderView refreshHeaderView = new FavouriteRefreshHeaderView(getContext());
        // Header height is 80 dp, converted to pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 80.0F));
        refreshHeaderView.setLayoutParams(params);
        recyclerView.setRefreshHeaderView(refreshHeaderView);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setIAdapter(adapter);
    }

    private void setupAskedList() {
        questionAdapter = new QuestionAdapter2(getActivity(), replies);
        questionAdapter.setItemListener(new QuestionAdapter2.ItemListener() {
            @Override
            public void onItemSelected(String questionId) {
                showLoading();
            }

            @Override
            public void onDataChanged() {
                hideLoading();
            }
        });
        setupRecyclerView(questionAdapter);
        // Every retry target restarts this list from page 0, as a pull to refresh does.
        noInternetLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onRefresh();

                    }

                }
        );
        noInternetText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onRefresh();
                    }

                }
        );
        nothingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onRefresh();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onRefresh();
            }
        });


    }

    private void setupAnswerList() {
        answerAdapter = new AnswerAdapter(getActivity(), AnswerAdapter.DEFAULT_TYPE);
        setupRecyclerView(answerAdapter);
        noInternetLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onRefresh();
                    }

                }
        );
        noInternetText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onRefresh();
                    }

                }
        );
        nothingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onRefresh();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onRefresh();
            }
        });
    }

    private void setupPendingList() {
        questionAdapter = new QuestionAdapter2(getActivity(), replies);

        questionAdapter.setItemListener(new QuestionAdapter2.ItemListener() {
            @Override
            public void onItemSelected(String questionId) {
                showLoading();
            }

            @Override
            public void onDataChanged() {
                hideLoading();
            }
        });
        setupRecyclerView(questionAdapter);
        noInternetLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onRefresh();

                    }

                }
        );
        noInternetText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onRefresh();
                    }

                }
        );
        nothingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onRefresh();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onRefresh();
            }
        });

    }

    private void loadPending(final int pageNum, int pageSize) {
        ApiClient.fetchPending(pageNum, pageSize, new ApiCallback<ApiResponse2<ReplyItem>>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse2<ReplyItem> result) {
                hideLoading();
                firstLoad=false;
                questionAdapter.setData(result.getData());
                questionAdapter.notifyDataSetChanged();
                noInternetLayout.setVisibility(View.GONE);
                // The empty view shows only after a successful response with no items; the offline
                // view is always hidden here.
                if (questionAdapter.getItemCount()==0) {
                    nothingLayout.setVisibility(View.VISIBLE);
                } else {
                    nothingLayout.setVisibility(View.GONE);
                }
                recyclerView.setRefreshing(false);
                // Counts successful loads so the next load-more asks for the following page.
                pageNumber++;
                if (replyResponse!=null)
                    replyResponse=result;

            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                firstLoad=false;
                recyclerView.setRefreshing(false);
                showToast(e.getMessage());
                // Exactly one of the two placeholder views is shown: the offline one when there is
                // no network, the empty one otherwise.
                if (!isNetworkAvailable()) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    nothingLayout.setVisibility(View.GONE);
                } else {
                    nothingLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    private void loadAnswers(final int pageNum, int pageSize) {
        ApiClient.fetchInterpretations("解签列表", null, pageNum, pageSize, new ApiCallback<ApiResponse2<Interpretation>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse2<Interpretation> result) {
                hideLoading();
                firstLoad=false;
                // The response data must be an ArrayList, or this cast throws.
                answerAdapter.setData((ArrayList<Interpretation>) result.getData());
                answerAdapter.notifyDataSetChanged();
                noInternetLayout.setVisibility(View.GONE);
                if (answerAdapter.getItemCount()==0) {
                    nothingLayout.setVisibility(View.VISIBLE);
                } else {
                    nothingLayout.setVisibility(View.GONE);
                }
                recyclerView.setRefreshing(false);
                pageNumber++;
                if (interpretationResponse!=null)
                    interpretationResponse=result;

            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                firstLoad=false;
                recyclerView.setRefreshing(false);
                showToast(e.getMessage());
                if (!isNetworkAvailable()) {
                    nothingLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    nothingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadAsked(final int pageNum, int pageSize) {
        ApiClient.fetchAsked(pageNum, pageSize, new ApiCallback<ApiResponse2<ReplyItem>>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse2<ReplyItem> result) {
                // Must run before firstLoad is cleared, because updateReadState flags new items
                // only while firstLoad is true; swapping these lines would always report none.
                updateReadState(result);
                firstLoad=false;
                hideLoading();
                questionAdapter.setData(result.getData());
                questionAdapter.notifyDataSetChanged();

                noInternetLayout.setVisibility(View.GONE);
                if (questionAdapter.getItemCount()==0) {
                    nothingLayout.setVisibility(View.VISIBLE);
                } else {
                    nothingLayout.setVisibility(View.GONE);
                }
                recyclerView.setRefreshing(false);
                pageNumber++;
                if (replyResponse!=null)
                    replyResponse=result;

            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                firstLoad=false;
                recyclerView.setRefreshing(false);
                showToast(e.getMessage());
                if (!isNetworkAvailable()) {
                    nothingLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    nothingLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Loads the page at pageNumber for the current category, keeping the existing items.
     */
    @Override
    public void onLoadMore() {
        switch (getCategory()) {
            case "我的解答":
                loadNextAnswers();
                break;
            case "待解":
                loadNextPending();
                break;

            case "向我提问":
                loadNextAsked();
                break;
        }

    }

    /**
     * Restarts the current category's list from page 0 after clearing its adapter. Also called
     * from onStart and on becoming visible.
     */
    @Override
    public void onRefresh() {
        switch (getCategory()) {
            case "我的解答":
                pageNumber = 0;
                // A null adapter means setup never ran for this category, so nothing is requested.
                if (answerAdapter != null) {
                    answerAdapter.clear();
                    loadAnswers(pageNumber, pageSize);
                }
                break;
            case "待解":

                pageNumber = 0;
                if (questionAdapter != null) {
                    questionAdapter.clear();
                    loadPending(pageNumber, pageSize);
                }
                break;

            case "向我提问":
                pageNumber = 0;
                if (questionAdapter != null) {
                    questionAdapter.clear();
                    loadAsked(pageNumber, pageSize);
                }
                break;
        }
    }

    private void loadNextPending() {
        loadPending(pageNumber, pageSize);
    }

    private void loadNextAnswers() {
        loadAnswers(pageNumber, pageSize);
    }

    private void loadNextAsked() {
        loadAsked(pageNumber, pageSize);
    }
}
