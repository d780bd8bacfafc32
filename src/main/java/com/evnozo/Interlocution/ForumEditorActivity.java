/*
 * Collects a question's text, posts it through ApiClient.postQuestion and, on success, replaces
 * itself with the posted question's detail screen. The text is trimmed before the empty check, so
 * blank input only shows a toast and sends nothing. A loading indicator is shown when the request
 * starts and dismissed on both success and error.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;

/** Writes and posts a free question, then opens it. */
public class ForumEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_editor);
        setTitle("提问");
        findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(((EditText) findViewById(R.id.etContent)).getText().toString().trim());
            }
        });
    }

    private void post(String content) {
        if (TextUtils.isEmpty(content)) {
            showToast("请输入问题");
            return;
        }
        ApiClient.postQuestion(content, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                // The detail screen gets the server's post_id as its postId extra. finish then
                // removes the editor, so back from the question does not return to the sent text.
                Intent intent = new Intent(ForumEditorActivity.this, QuestionDetailActivity.class);
                intent.putExtra("postId", data.getString("post_id"));
                startActivity(intent);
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
