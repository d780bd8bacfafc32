package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * The chat input of a live room. Sending returns isSend true with the text; leaving returns
 * isSend false with the text typed so far, which the room keeps as the next draft ("content").
 */
public class LiveChatActivity extends BaseActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        editText = findViewById(R.id.et_content);
        String draft = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(draft)) {
            editText.setText(draft);
            editText.setSelection(draft.length());
        }
        findViewById(R.id.v_outside).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_send).setOnClickListener(v -> {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                showToast("请输入内容");
                return;
            }
            finishWith(true);
        });
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean send) {
        setResult(RESULT_OK, new Intent().putExtra("isSend", send).putExtra("content", editText.getText().toString()));
        finish();
    }
}
