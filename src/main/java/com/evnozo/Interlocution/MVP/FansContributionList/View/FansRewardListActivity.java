/*
 * Loads the fans ranking of the anchor whose uid comes in the intent, in one request through
 * FansContributionModel. It shows the ranking in a RecyclerView in the order the server sends.
 * Rank numbers come from list positions, and amounts stored in cents are shown divided by 100.
 */
package com.evnozo.Interlocution.MVP.FansContributionList.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.BaseActivity;
import com.evnozo.Interlocution.MVP.FansContributionList.model.FansContributionListBean;
import com.evnozo.Interlocution.MVP.FansContributionList.model.FansContributionModel;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiException;

import java.util.ArrayList;
import java.util.List;

/** The fans ranking of the anchor uid: rank, avatar, name and what their gifts cost. */
public class FansRewardListActivity extends BaseActivity {

    /**
     * Filled once, when the load succeeds; the adapter reads it directly.
     */
    private final List<FansContributionListBean.FansItem> fans = new ArrayList<>();
    private RecyclerView listView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_reward_list);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_empty);
        listView = findViewById(R.id.rv_fans);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
                // row's views are looked up again on each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_reward, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FansContributionListBean.FansItem fan = fans.get(position);
                // Rank is position + 1, so the first fan shows 1. The amount is cents over 100.0,
                // so 1250 shows as 12.5 followed by the diamond.
                View view = holder.itemView;
                ((TextView) view.findViewById(R.id.tv_rank)).setText(String.valueOf(position + 1));
                ((TextView) view.findViewById(R.id.tv_name)).setText(fan.getNickname());
                ((TextView) view.findViewById(R.id.tv_amount)).setText(fan.getAmount() / 100.0 + "💎");
                // dontAnimate keeps Glide from fading the avatar in, so recycled rows switch
                // images without a transition.
                Glide.with(FansRewardListActivity.this).load(fan.getAvatar()).dontAnimate().into((ImageView) view.findViewById(R.id.civ_avatar));
            }

            @Override
            public int getItemCount() {
                return fans.size();
            }
        });
        // getStringExtra gives null when the caller set no uid, and the model forwards whatever it
        // gets.
        new FansContributionModel().loadFansList(getIntent().getStringExtra("uid"), new ApiCallback<FansContributionListBean>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, FansContributionListBean bean) {
                dismissLoading();
                // A closed screen, or a reply without data.list, changes nothing, and the empty
                // hint stays as the layout sets it.
                if (isFinishing() || bean == null || bean.getData() == null || bean.getData().getList() == null) {
                    return;
                }
                fans.addAll(bean.getData().getList());
                listView.getAdapter().notifyDataSetChanged();
                // The empty hint appears only after a successful reply with an empty list.
                emptyView.setVisibility(fans.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
