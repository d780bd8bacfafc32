package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.evnozo.Interlocution.ForumEditorActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.adapter.QuestionAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.QuestionListResponse;
import com.evnozo.Interlocution.entity.Question;
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView;

import java.util.List;

/**
 * The question feed with a floating ask button: pull to refresh, load more from the last post.
 * The button opens the question editor; its close icon hides it.
 */
public class ForumInterlocutionFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * These views must be set by the ButterKnife.bind call before onCreateView goes on, since they
     * are used right after it.
     */
    IRecyclerView listQuestion;
    TextView tvCount;
    ImageView floatingImg;
    ImageView ivRecuritClose;

    private Unbinder unbinder;
    private QuestionAdapter adapter;
    /**
     * An empty string means the next request asks for the first page. Otherwise it holds the post
     * id of the last question shown.
     */
    private String lastPostId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_interlocution, container, false);
        // Binding has to come before any of the view fields are used below.
        unbinder = ButterKnife.bind(this, view);
        listQuestion.setLayoutManager(new LinearLayoutManager(getActivity()));
        listQuestion.setRefreshHeaderView(new FavouriteRefreshHeaderView(getActivity()));
        listQuestion.setOnRefreshListener(this);
        listQuestion.setOnLoadMoreListener(this);
        adapter = new QuestionAdapter(getActivity());
        listQuestion.setIAdapter(adapter);
        // Opens the question editor; the fragment does not wait for a result.
        floatingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForumEditorActivity.class));
            }
        });
        ivRecuritClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both the ask button and its close icon for the life of this view. A new
                // view shows them again.
                floatingImg.setVisibility(View.GONE);
                ivRecuritClose.setVisibility(View.GONE);
            }
        });
        // The first page loads as soon as the view is built.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes loadQuestions treat the call as a first page that replaces the
        // list.
        lastPostId = "";
        loadQuestions();
    }

    @Override
    public void onLoadMore() {
        loadQuestions();
    }

    private void loadQuestions() {
        // The first-page flag is captured when the request is made, because lastPostId may change
        // before the reply arrives.
        final boolean first = lastPostId.isEmpty();
        // Pages hold 10 questions and start after the post id in lastPostId.
        ApiClient.getQuestionList(10, lastPostId, new ApiCallback<QuestionListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, QuestionListResponse data) {
                // After onDestroyView the bound views are cleared, so a late reply does nothing. A
                // null reply or item list is also ignored.
                if (listQuestion == null || data == null || data.getItems() == null) {
                    return;
                }
                listQuestion.setRefreshing(false);
                List<Question> items = data.getItems();
                // A first page replaces the adapter's data, and a later page is appended to it.
                if (first) {
                    adapter.setData(items);
                } else {
                    adapter.addData(items);
                }
                // The cursor moves to the last item's post id. For example, a page ending with
                // post "41" makes the next load-more ask from "41". An empty page leaves the
                // cursor as it was.
                if (!items.isEmpty()) {
                    lastPostId = items.get(items.size() - 1).getPostId();
                }
            }

            @Override
            public void onError(ApiException e) {
                // The refresh spinner is stopped only while the view still exists, but the toast
                // is shown either way.
                if (listQuestion != null) {
                    listQuestion.setRefreshing(false);
                }
                showToast(e.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the views that were bound in onCreateView.
        unbinder.unbind();
    }
}
