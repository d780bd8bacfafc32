/*
 * Shows the gift list loaded by GiftPresenter in a paged grid, keeps one gift selected at a time,
 * and buys the selected gift once for the room's anchor through GiftApi. A send closes the screen
 * only on a reply with status "0", returning the gift with count 1 under "liveGiftBean". Other
 * replies and errors show a toast and keep the sheet open.
 */
package com.evnozo.Interlocution.MVP.liveGift.View;

import android.content.Intent;
import android.os.Bundle;

import com.evnozo.Interlocution.BaseActivity;
import com.evnozo.Interlocution.MVP.liveGift.model.GiftApi;
import com.evnozo.Interlocution.MVP.liveGift.model.GiftItem;
import com.evnozo.Interlocution.MVP.liveGift.presenter.GiftPresenter;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.ApiResponse2;
import com.evnozo.Interlocution.entity.LiveEntity;
import com.evnozo.Interlocution.view.PageGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift sheet of a live room: lists the gifts, and buys the chosen one for the anchor (its cost
 * comes off the balance). The bought gift goes back to the room as the result "liveGiftBean".
 */
public class LiveGiftBottomActivity extends BaseActivity implements GiftView {

    private PageGridView gridView;
    private List<GiftItem> gifts = new ArrayList<>();
    private GiftItem selected;
    private String pageSource;
    private LiveEntity liveEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_gift_bottom);
        String source = getIntent().getStringExtra("");
        // A missing source is sent as an empty string rather than null.
        pageSource = source == null ? "" : source;
        liveEntity = (LiveEntity) getIntent().getSerializableExtra("liveEntity");
        gridView = findViewById(R.id.grid_gift);
        gridView.setOnItemClickListener(this::select);
        findViewById(R.id.v_outside).setOnClickListener(v -> finish());
        findViewById(R.id.tv_send).setOnClickListener(v -> sendGift());
        new GiftPresenter(this, this).loadGifts();
    }

    /**
     * Every gift is unselected before the tapped one is marked, and the whole list is set again so
     * the grid redraws the change.
     */
    private void select(int position) {
        for (GiftItem gift : gifts) {
            gift.setSelected(false);
        }
        selected = gifts.get(position);
        selected.setSelected(true);
        gridView.setItems(gifts);
    }

    private void sendGift() {
        if (selected == null) {
            showToast("请选择礼物");
            return;
        }
        // Without a room there is no anchor or channel to send to, so the tap does nothing.
        if (liveEntity == null) {
            return;
        }
        // The selection is captured so that a tap on another gift during the request does not
        // change which gift is returned.
        GiftItem gift = selected;
        new GiftApi().sendGift(gift.getId(), 1, liveEntity.getAnchorUid(), pageSource, liveEntity.getChannel(), new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                if (isFinishing() || response == null) {
                    return;
                }
                if (!"0".equals(response.getString("status"))) {
                    showToast(response.getString("message"));
                    return;
                }
                // Count 1 matches the single gift bought above, and the flag is cleared so the
                // returned gift does not come back marked selected.
                gift.setCount(1);
                gift.setSelected(false);
                setResult(RESULT_OK, new Intent().putExtra("liveGiftBean", gift));
                finish();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    public void showGifts(ApiResponse2<GiftItem> data) {
        dismissLoading();
        // The list is replaced by the presenter's data, and select indexes into this new list.
        gifts = data.getData();
        gridView.setItems(gifts);
    }

    @Override
    public void showError(String message) {
        dismissLoading();
        showToast(message);
    }
}
