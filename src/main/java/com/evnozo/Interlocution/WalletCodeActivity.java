/*
 * Lists the user's codes in a paged list that loads more on scroll and lets a tap copy a code and
 * open another app. onCreate sets up an IRecyclerView with refresh off and load-more on, then
 * requests the first page. The load-more listener asks for the next page when the footer allows
 * it. Each successful reply advances page and appends its records to CodeAdapter, an empty reply
 * marks the end, and an error shows a toast and puts the footer in its error state. A copyable
 * record shows a red action badge, and any other record shows a grey action with its time struck
 * through.
 */
package com.evnozo.Interlocution;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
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
import com.evnozo.Interlocution.api.CodeListResponse;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.FavouriteLoadFooterView;
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WalletCodeActivity extends BaseActivity {

    /**
     * Index of the next page to request. It starts at 0 and moves forward only on a successful
     * reply.
     */
    private int page = 0;
    private final int pageSize = 20;
    IRecyclerView recyclerView;
    FavouriteLoadFooterView footerView;
    CodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_code_layout);
        this.recyclerView = findViewById(R.id.xlv);

        // A refresh header is still installed below, but it does not trigger anything while
        // refresh is off.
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

        this.adapter = new CodeAdapter();
        this.recyclerView.setIAdapter(this.adapter);


        setTitle("");

        loadRecords();
    }

    /**
     * Whether another page is requested depends on the footer state that loadRecords' callbacks
     * set.
     */
    com.aspsine.irecyclerview.OnLoadMoreListener loadMoreListener = () -> {
        if (footerView.canLoadMore()) {
            loadRecords();
        }
    };

    public void loadRecords() {

        ApiClient.getCodeList(page, pageSize, new ApiCallback<CodeListResponse>() {

            @Override
            public void onStart() {
                footerView.setStatus(FavouriteLoadFooterView.LoadStatus.LOADING);
            }

            @Override
            public void onSuccess(int statusCode, CodeListResponse result) {

                // Advances even when the reply is empty. For example, if page 1 comes back empty
                // the footer shows THE_END and page becomes 2. An error does not advance it, so a
                // retry asks for the same page.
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

    class CodeViewHolder extends com.aspsine.irecyclerview.IViewHolder {

        TextView codeView;
        TextView actionView;
        TextView timeView;
        TextView priceView;
        TextView actionBgView;

        public CodeViewHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.code);
            actionView = itemView.findViewById(R.id.action);
            timeView = itemView.findViewById(R.id.time);
            priceView = itemView.findViewById(R.id.price);
            actionBgView = itemView.findViewById(R.id.action_bg);
        }
    }

    /**
     * Items are only appended, never cleared or replaced. Each append redraws the whole list.
     */
    class CodeAdapter extends RecyclerView.Adapter {

        ArrayList<CodeListResponse.CodeRecord> items = new ArrayList<>();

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

        public void addItems(ArrayList<CodeListResponse.CodeRecord> items) {
            this.items.addAll(items);

            this.notifyDataSetChanged();
        }

        public com.aspsine.irecyclerview.IViewHolder newViewHolder(ViewGroup parent, int viewType) {

            return new CodeViewHolder( getLayoutInflater().inflate(R.layout.wallet_code_item, parent, false));
        }

        /**
         * Rows are reused, so each branch sets every property the other one changes: paint flags,
         * price colour and which action view is visible. setFlags(0) clears every paint flag, not
         * only strike-through. The copy listener goes on whichever action view is visible.
         */
        public void bindView(com.aspsine.irecyclerview.IViewHolder viewHolder, int position) {

            final CodeListResponse.CodeRecord item = this.items.get(position);

            final CodeViewHolder holder = (CodeViewHolder)viewHolder;

            holder.codeView.setText(item.getCode());
            holder.timeView.setText(item.getTime());
            holder.priceView.setText(formatAmount(item.getPrice()));

            if (item.isCopyable()) {
                holder.timeView.getPaint().setFlags(0);

                holder.priceView.setTextColor(getResources().getColor(R.color.red));
                holder.actionView.setVisibility(View.GONE);

                holder.actionBgView.setVisibility(View.VISIBLE);
                holder.actionBgView.setText(item.getAction());
                holder.actionBgView.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.timeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                holder.priceView.setTextColor(getResources().getColor(R.color.grey_main));
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionBgView.setVisibility(View.GONE);

                holder.actionView.setText(item.getAction());
                holder.actionView.setTextColor(getResources().getColor(R.color.grey));
            }


            (item.isCopyable() ? holder.actionBgView : holder.actionView).setOnClickListener(new CopyClickListener(item));
        }

        private String formatAmount(double value) {

            return StringUtils.formatAmount(value);
        }

        /**
         * Holds the tapped record so the click can tell whether its code should be copied.
         */
        class CopyClickListener implements View.OnClickListener {

            CodeListResponse.CodeRecord item;

            public CopyClickListener(CodeListResponse.CodeRecord item) {
                this.item = item;
            }

            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to VdsAgent before it is handled.
                VdsAgent.onClick(this, v);

                // Only a copyable record's code goes to clip. The toast and the app launch below
                // happen for every record.
                if (item.isCopyable()) {
                    String code = item.getCode();

                    clip(code);
                }

                showToast("已复制到剪切板，即将跳转到微信");

                // isWXAppInstalled decides between launching and a toast. The launch uses an
                // explicit component with FLAG_ACTIVITY_NEW_TASK, and any exception from
                // startActivity is swallowed.
                IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "");
                if (api.isWXAppInstalled()){
                    try {
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (Exception e){}
                }else{
                    showToast("");
                }
            }
        }
    }
}
