/*
 * Shows the user's past chats and calls with masters as a list that grows by pages of 20 as the
 * user scrolls. onCreate wires the list and fetches the first page, and onScroll asks for the next
 * page once the last row comes into view. Each successful page is appended to records, which the
 * adapter reads directly. The loading and hasMore flags gate the scroll trigger, so only one
 * request is in flight at a time and paging stops after a short page.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.RecentContactList;
import com.evnozo.Interlocution.entity.RecentContact;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.TimeUtils;

import java.util.ArrayList;

/** The user's chats and calls with masters, latest first, a page at a time; a tap opens the chat. */
public class AccompanyHistoryActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Page length asked of the server; a page that comes back shorter than this is taken as the
     * last one.
     */
    private static final int PAGE_SIZE = 20;
    private final ArrayList<RecentContact> records = new ArrayList<>();
    private HistoryAdapter adapter;
    private TextView emptyView;
    /**
     * True from the moment a request is sent until its success or error, so onScroll cannot start
     * a second request for the same offset.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accompany_history);
        setTitle("陪伴记录");
        ListView listView = findViewById(R.id.list_history);
        emptyView = findViewById(R.id.tv_history_empty);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // The row position indexes records directly because the list has no header rows; the tap
        // opens the chat with that record's user.
        listView.setOnItemClickListener((parent, view, position, id) ->
                IMChatActivity.start(this, records.get(position).getUser().getAccid()));
        loadPage();
    }

    private void loadPage() {
        loading = true;
        // The offset is the number of records already held, so after two full pages the third
        // request asks from offset 40.
        ApiClient.getAccompanyHistory(records.size(), PAGE_SIZE, new ApiCallback<RecentContactList>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, RecentContactList data) {
                loading = false;
                ArrayList<RecentContact> list = data == null || data.getList() == null ? new ArrayList<>() : data.getList();
                // Example: 20 rows back keeps hasMore true, while 7 rows back sets it false and
                // scrolling stops fetching. A null body counts as an empty, final page.
                hasMore = list.size() == PAGE_SIZE;
                records.addAll(list);
                adapter.notifyDataSetChanged();
                // The empty text appears only after a reply has left no records at all.
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ApiException e) {
                // hasMore is left as it was, so reaching the bottom again retries the same offset.
                loading = false;
                showToast(e.getMessage());
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 stops this from firing while the list is still empty and the first
        // page from onCreate has not arrived. Otherwise the next page is requested once the last
        // row is visible.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && hasMore) {
            loadPage();
        }
    }

    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one, and every field below is reset so
            // nothing from an earlier record is left behind.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_accompany_history, parent, false);
            // A call shows the call label with its formatted duration; any other type shows as a
            // chat.
            RecentContact record = records.get(position);
            ((TextView) row.findViewById(R.id.tv_history_name)).setText(record.getUser().getNickname());
            ((TextView) row.findViewById(R.id.tv_history_type)).setText("call".equals(record.getType())
                    ? "通话 " + DensityUtils.formatDuration(record.getDuration()) : "聊天");
            ((TextView) row.findViewById(R.id.tv_history_time)).setText(TimeUtils.formatTime(record.getTime()));
            // Glide shows the default avatar until the image loads, and binding the request to the
            // activity ties its life to this screen.
            Glide.with(AccompanyHistoryActivity.this).load(record.getUser().getAvatar())
                    .placeholder(R.drawable.default_avator).into((ImageView) row.findViewById(R.id.iv_history_avatar));
            return row;
        }
    }
}
