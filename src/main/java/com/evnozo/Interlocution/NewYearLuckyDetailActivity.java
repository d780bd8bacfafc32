/*
 * Shows a lucky-detail card loaded by two chained requests. CallbackManager supplies a
 * ChannelEvent, and that event's id and type are passed to ApiClient.getLuckyDetail. The result is
 * kept in luckyDetail and rendered into the bound views and into a list of numbered time entries.
 * The share icon does nothing until luckyDetail is set; after that, it writes an image through
 * FileUtils and sends it to other apps through a FileProvider URI.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.manager.CallbackManager;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.LuckyDetail;
import com.evnozo.Interlocution.entity.ChannelEvent;
import com.evnozo.Interlocution.entity.LuckyTime;
import com.evnozo.Interlocution.utils.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class NewYearLuckyDetailActivity extends BaseActivity {

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.keyword)
    TextView keyword;
    @BindView(R.id.keywords)
    TextView keywords;
    @BindView(R.id.jiyu)
    TextView jiyu;
    @BindView(R.id.words)
    TextView words;
    @BindView(R.id.avatar)
    CircleImageView avatar;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.list_time)
    RecyclerView listTime;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Stays null until the second request succeeds; shareImage returns early while it is null.
     */
    private LuckyDetail luckyDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newyearluckydetail_layout);
        // The views are injected fields, so binding must happen before initViews uses ivBack,
        // ivShare and listTime.
        ButterKnife.bind(this);

        initViews();
        loadLuckyDetail();
    }

    private void initViews() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        listTime.setLayoutManager(manager);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
            VdsAgent.onClick(this, view);
            shareImage();
        }
        });
    }

    private void shareImage() {
        // Taps on the share icon are ignored until the detail has loaded.
        if (luckyDetail == null) {
            return;
        }
        Intent intent=new Intent(Intent.ACTION_SEND);
        String path = FileUtils.saveShareImage(this, luckyDetail);
        // FileProvider resolves this authority, the package name plus ".fileprovider", to a
        // provider declared for the app, and throws if no provider matches.
        Uri imageUri=FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content URI without holding a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        startActivity(intent);
    }

    private void loadLuckyDetail() {
        // The loading dialog opens in the outer onStart and stays up across the second request.
        // Every exit path, whether finishing, a null event or data, or an error at either stage,
        // dismisses it.
        CallbackManager.getInstance().request(new CallbackManager.CallbackListener() {
            @Override
            public void onStart() {
                showLoading();
            }
            @Override
            public void onSuccess(ChannelEvent event) {
                // Stops when the screen is closing or no event arrived, so the detail request is
                // never made without an id and type.
                if (isFinishing() || event == null) {
                    dismissLoading();
                    return;
                }
                ApiClient.getLuckyDetail(event.getId(), event.getType(), new ApiCallback<LuckyDetail>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(int errno, LuckyDetail data) {
                        // The dialog is dismissed before the checks, so it closes even when the
                        // result is discarded.
                        dismissLoading();
                        if (isFinishing() || data == null) {
                            return;
                        }
                        luckyDetail = data;
                        showLuckyDetail(data);
                    }
                    @Override
                    public void onError(ApiException e) {
                        dismissLoading();
                    }
                });
            }
            @Override
            public void onError(ApiException e) {
                dismissLoading();
            }
        });
    }

    private void showLuckyDetail(LuckyDetail data) {
        if (data == null) {
            return;
        }
        Glide.with(this).load(data.getAvatarUrl()).dontAnimate().into(avatar);
        name.setText(data.getName());
        keyword.setText(data.getKeyword());
        keywords.setText(data.getKeywords());
        jiyu.setText(data.getJiyu());
        words.setText(data.getWords());
        // A new adapter is built for each result instead of updating an existing one.
        listTime.setAdapter(new TimeAdapter(data.getTimes()));
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView orderText;
        TextView timeText;
        TextView descText;
        TimeViewHolder(View itemView) {
            super(itemView);
        }
    }

    class TimeAdapter extends RecyclerView.Adapter<TimeViewHolder> {
        private ArrayList<LuckyTime> items = new ArrayList<>();

        TimeAdapter(ArrayList<LuckyTime> list) {
            // The list passed in replaces the empty list the field starts with.
            items = list;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(NewYearLuckyDetailActivity.this, R.layout.item_newyear_time, null);
            TimeViewHolder holder = new TimeViewHolder(view);
            holder.orderText = view.findViewById(R.id.tv_order);
            holder.timeText = view.findViewById(R.id.tv_time);
            holder.descText = view.findViewById(R.id.tv_desc);
            return holder;
        }

        @Override
        public void onBindViewHolder(TimeViewHolder holder, int position) {
            LuckyTime item = items.get(position);
            // Numbering starts at 1, so position 0 shows "1" and position 2 shows "3".
            holder.orderText.setText(String.valueOf(position + 1));
            holder.timeText.setText(item.getTime());
            holder.descText.setText(item.getDesc());
        }
    }
}
