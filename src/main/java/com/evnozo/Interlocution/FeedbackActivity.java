/*
 * Shows the feedback thread in a list that supports pull-to-refresh and load-more, and posts new
 * feedback. loadFeedback is the single fetch path: the first load sends (0, 0), load-more sends
 * the adapter's last id as sinceId, and refresh sends its first id as maxId. Any non-empty page is
 * passed to adapter.addFeedbacks. send() posts the input text and adds the entry returned by the
 * server. Both requests show the loading indicator when they start and dismiss it when they
 * finish.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.evnozo.Interlocution.adapter.FeedbackAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.FeedbackListResponse;
import com.evnozo.Interlocution.entity.Feedback;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.LoadingView;
import com.evnozo.Interlocution.view.RefreshHeaderView;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.recyclerview)
    IRecyclerView recyclerview;
    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.send)
    Button send;

    /**
     * The adapter supplies the first and last ids that the refresh and load-more listeners pass to
     * loadFeedback.
     */
    FeedbackAdapter adapter;
    LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ButterKnife.bind(this);
        setTitle("反馈");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 纵向列表
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        adapter = new FeedbackAdapter(this);
        recyclerview.setIAdapter(adapter);
        recyclerview.setLoadMoreEnabled(true);
        recyclerview.setRefreshEnabled(true);
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(this);
        recyclerview.setRefreshHeaderView(refreshHeaderView);
        loadingView = new LoadingView(this);
        // The LoadingView serves as the list footer while a load-more request runs.
        recyclerview.setLoadMoreFooterView(loadingView);
        recyclerview.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadFeedback(0, adapter.getLastId());
            }
        });
        recyclerview.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFeedback(adapter.getFirstId(), 0);
            }
        });
        // With zero for both ids, the first page is fetched before the adapter has any ids.
        loadFeedback(0, 0);
    }

    @OnClick(R.id.send)
    public void send() {
        String content = input.getText().toString();
        // Empty input only shows a toast, and no request is made.
        if (StringUtils.isEmpty(content)) {
            showToast("写点内容吧");
            return;
        }
        else {
            ApiClient.sendFeedback(content, true, new ApiCallback<Feedback>() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(
                        int statusCode, Feedback response) {
                    dismissLoading();
                    // The entry added is the one the server returned, not the typed text.
                    adapter.addFeedback(response);
                    showToast("发送成功，感谢您的意见");
                    // The input is cleared only on success, so after an error the text stays for
                    // another try.
                    input.setText("");
                }

                @Override
                public void onError(ApiException e) {
                    dismissLoading();
                    showToast(e.getMessage());
                }
            });
        }
    }

    public void loadFeedback(int maxId, int sinceId) {
        ApiClient.getFeedbackList(maxId, sinceId, new ApiCallback<FeedbackListResponse>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(
                    int statusCode, FeedbackListResponse response) {
                dismissLoading();
                // A null response or an empty page leaves the list unchanged.
                if (response != null && response.getFeedbacks() != null && response.getFeedbacks().size() != 0) {
                    adapter.addFeedbacks(response.getFeedbacks());
                }
                // Refreshing is stopped on both success and error, so the header stops spinning
                // once a request ends.
                recyclerview.setRefreshing(false);
            }

            @Override
            public void onError(ApiException exception) {
                dismissLoading();
                recyclerview.setRefreshing(false);
            }
        });
    }

}
