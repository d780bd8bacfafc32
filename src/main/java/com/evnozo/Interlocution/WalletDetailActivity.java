/*
 * Shows the user's bill records in a paged list that loads more on scroll, with a back button that
 * closes the screen. onCreate sets up an IRecyclerView with refresh off and load-more on, then
 * requests page 0. The load-more listener requests the next page when the footer allows it. A
 * successful reply increments page and appends its records to DetailAdapter, and an empty reply
 * marks the end. An error shows a toast and sets the footer to ERROR without moving page. Each row
 * shows its title, description, time and price text, and the price colour follows its sign.
 */
package com.evnozo.Interlocution;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.DetailListResponse;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.view.FavouriteLoadFooterView;
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView;

import java.util.ArrayList;

public class WalletDetailActivity extends BaseActivity {

    /**
     * Index of the next page to request, moved only by a successful reply.
     */
    private int page = 0;
    private final int pageSize = 20;
    IRecyclerView recyclerView;
    FavouriteLoadFooterView footerView;
    DetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_detail_layout);
        this.recyclerView = findViewById(R.id.xlv);

        // The header installed below stays inert while refresh is off; only scrolling to the end
        // loads data.
        this.recyclerView.setRefreshEnabled(false);
        this.recyclerView.setLoadMoreEnabled(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this) ;
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        this.recyclerView.setLayoutManager(layoutManager);

        final FavouriteRefreshHeaderView header = new FavouriteRefreshHeaderView(this);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 80.0F)));
        this.recyclerView.setRefreshHeaderView(header);

        footerView = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView();
        this.recyclerView.setOnLoadMoreListener(loadMoreListener);

        this.adapter = new DetailAdapter();
        this.recyclerView.setIAdapter(this.adapter);

        // The click is reported to VdsAgent first, then the screen closes.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        loadRecords();
    }

    /**
     * The footer's state, set by loadRecords' callbacks, decides whether scrolling to the end
     * requests another page.
     */
    com.aspsine.irecyclerview.OnLoadMoreListener loadMoreListener = () -> {
        if (footerView.canLoadMore()) {
            loadRecords();
        }
    };

    public void loadRecords() {

        ApiClient.getDetailList(page, pageSize, new ApiCallback<DetailListResponse>() {

            @Override
            public void onStart() {
                footerView.setStatus(FavouriteLoadFooterView.LoadStatus.LOADING);
            }

            @Override
            public void onSuccess(int statusCode, DetailListResponse result) {

                // Advances even on an empty reply. For example, an empty page 3 sets THE_END and
                // leaves page at 4.
                page++;
                if (result == null || result.getList() == null || result.getList().size() == 0) {
                    footerView.setStatus(FavouriteLoadFooterView.LoadStatus.THE_END);
                } else {
                    footerView.setStatus(FavouriteLoadFooterView.LoadStatus.GONE);

                    adapter.addItems(result.getList());
                }
            }

            @Override
            public void onError(ApiException e) {
                showToast(e.getMessage());

                footerView.setStatus(FavouriteLoadFooterView.LoadStatus.ERROR);
            }
        });
    }

    class DetailViewHolder extends com.aspsine.irecyclerview.IViewHolder {

        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView priceView;

        public DetailViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
            timeView = itemView.findViewById(R.id.time);
            priceView = itemView.findViewById(R.id.price);
        }
    }

    /**
     * Records are only appended across pages and never removed, so the list grows with each loaded
     * page.
     */
    class DetailAdapter extends RecyclerView.Adapter {

        ArrayList<DetailListResponse.DetailRecord> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindView((com.aspsine.irecyclerview.IViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public com.aspsine.irecyclerview.IViewHolder newViewHolder(ViewGroup parent, int viewType) {

            return new DetailViewHolder( getLayoutInflater().inflate(R.layout.detail_item, parent, false));
        }

        /**
         * Appends one page and redraws the whole list.
         */
        public void addItems(ArrayList<DetailListResponse.DetailRecord> items) {
            this.items.addAll(items);

            this.notifyDataSetChanged();
        }

        /**
         * The price is shown exactly as the server sends it. Its first character picks the colour:
         * "+5.00" is red #FF3939, while "-5.00" or "5.00" is dark #333333. getPrice must return
         * non-null for this to work.
         */
        public void bindView(com.aspsine.irecyclerview.IViewHolder viewHolder, int position) {

            final DetailListResponse.DetailRecord item = this.items.get(position);

            final DetailViewHolder holder = (DetailViewHolder)viewHolder;

            holder.titleView.setText(item.getTitle());
            holder.descView.setText(item.getDesc());
            holder.timeView.setText(item.getTime());
            holder.priceView.setText(item.getPrice());
            holder.priceView.setTextColor(Color.parseColor(item.getPrice().startsWith("+") ? "#FF3939" : "#333333"));
        }
    }
}
