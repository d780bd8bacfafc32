/*
 * The go-chat button asks ApiClient.getImAccount for the IM account of the uid extra. If the
 * account id is non-empty, it opens IMChatActivity with that id and closes this screen. The cancel
 * button only closes the screen.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.text.TextUtils;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;

/** After an unanswered call: offers to leave the user (extra uid) a message in the chat instead. */
public class VoiceGoToChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_go_to_chat);
        String uid = getIntent().getStringExtra("uid");
        // The lambda captures the uid read once here, so every tap sends the same value.
        findViewById(R.id.btn_go_chat).setOnClickListener(v -> openChat(uid));
        findViewById(R.id.btn_go_chat_cancel).setOnClickListener(v -> finish());
    }

    private void openChat(String uid) {
        ApiClient.getImAccount(uid, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                String accid = data.getString("accid");
                // A missing or empty accid shows a toast and keeps this screen open instead of
                // opening a chat.
                if (TextUtils.isEmpty(accid)) {
                    showToast("暂时无法留言");
                    return;
                }
                IMChatActivity.start(VoiceGoToChatActivity.this, accid);
                // Finishing removes this screen from the back stack, so Back from the chat skips
                // it.
                finish();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
