/*
 * Shows the other party's avatar and the call length, both read from the intent. On submit it
 * sends channel, star count and the trimmed text to ApiClient.markVoiceCall, then thanks the user
 * and closes. The channel extra is read once in onCreate and used later by submit.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.DensityUtils;

/**
 * Rating after a voice call or a live link: the other side's avatar, how long it lasted, one to
 * five stars and a few words, sent for the call's channel.
 */
public class MarkVoiceActivity extends BaseActivity {

    private String channel;
    private RatingBar ratingBar;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_voice);
        setTitle("评价本次连麦");
        channel = getIntent().getStringExtra("channel");
        // A missing duration defaults to 0 and is passed to DensityUtils.formatDuration as is.
        int duration = getIntent().getIntExtra("duration", 0);
        Glide.with(this).load(getIntent().getStringExtra("avatar")).dontAnimate()
                .into((ImageView) findViewById(R.id.civ_mark_avatar));
        ((TextView) findViewById(R.id.tv_mark_duration)).setText("通话时长 " + DensityUtils.formatDuration(duration));
        ratingBar = findViewById(R.id.rb_mark);
        etContent = findViewById(R.id.et_mark_content);
        findViewById(R.id.btn_mark_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // The float is truncated by the int cast, so 0.5 stars becomes 0 and triggers the prompt
        // below.
        int star = (int) ratingBar.getRating();
        if (star == 0) {
            showToast("请先打分");
            return;
        }
        // The comment is trimmed and may be empty; only the star count is checked before sending.
        ApiClient.markVoiceCall(channel, star, etContent.getText().toString().trim(), new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                showToast("感谢您的评价");
                finish();
            }

            @Override
            public void onError(ApiException e) {
                // On failure the screen stays open with the rating still entered, so submit can be
                // tapped again.
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
