/*
 * Loads today's card once when the screen opens and fills its date, name and picture. A share
 * posts the start event on the event bus and only then opens the system chooser with the card name
 * as plain text.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;

/**
 * Today's tarot card: its date, name and picture, and sharing it. Sharing posts
 * "start_tarot_share"; coming back here from the sharing app completes the share.
 */
public class TarotDetailActivity extends BaseActivity {

    /**
     * Empty until the request succeeds, so a share before that sends the text with no name.
     */
    private String cardName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("今日塔罗");
        setContentView(R.layout.activity_tarot_detail);
        findViewById(R.id.tv_tarot_share).setOnClickListener(v -> share());
        ApiClient.getTarotGame(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                // The reply can arrive after the screen is closing; its views are then left alone.
                if (isFinishing()) {
                    return;
                }
                cardName = data.getString("name");
                ((TextView) findViewById(R.id.tv_tarot_date)).setText(data.getString("date"));
                ((TextView) findViewById(R.id.tv_tarot_name)).setText(cardName.isEmpty() ? "今天还没有抽牌" : cardName);
                // Glide loads the picture tied to this activity's lifecycle.
                Glide.with(TarotDetailActivity.this).load(data.getString("icon")).into((ImageView) findViewById(R.id.iv_tarot_icon));
            }

            @Override
            public void onError(ApiException e) {
                showToast(e.getMessage());
            }
        });
    }

    private void share() {
        // Posted before the chooser opens, so the event goes out even when the user cancels the
        // chooser.
        LiveEventBusUtils.postStringEvent("start_tarot_share", "start_tarot_share");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "我今天抽到的塔罗牌是：" + cardName);
        // createChooser makes the user pick an app on every share.
        startActivity(Intent.createChooser(intent, "分享到"));
    }
}
