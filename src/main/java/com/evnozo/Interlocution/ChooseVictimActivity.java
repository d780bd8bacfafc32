/*
 * Fetches a web payment page for the order named by the orderId extra and hands its link to the
 * share flow so someone else can pay it. The request starts when the share button is pressed. On
 * success, a share card with a fixed title and text is built around the returned url.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.text.TextUtils;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.ShareContent;
import com.evnozo.Interlocution.utils.ShareDispatcher;

/** Asks a WeChat friend to pay order orderId: sends them the order's web pay page. */
public class ChooseVictimActivity extends BaseActivity {

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_victim_layout);
        setTitle("找人代付");
        orderId = getIntent().getStringExtra("orderId");
        findViewById(R.id.btn_share).setOnClickListener(v -> sharePayPage());
    }

    private void sharePayPage() {
        ApiClient.requestWebPayOrder("", orderId, 39, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                String url = response == null ? "" : response.getString("url");
                // If the screen is closing or the reply carries no url, nothing is shared and no
                // message is shown.
                if (isFinishing() || TextUtils.isEmpty(url)) {
                    return;
                }
                ShareContent content = new ShareContent();
                content.setTitle("帮我付个款吧");
                content.setDescription("我在塔罗问答下了一单，请帮我代付");
                content.setWebpageUrl(url);
                new ShareDispatcher().share(content, ChooseVictimActivity.this, false);
            }

            @Override
            public void onError(ApiException e) {
                // The API's error message is shown, and the user can press share again.
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
