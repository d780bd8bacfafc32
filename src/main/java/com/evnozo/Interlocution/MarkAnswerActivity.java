/*
 * Screen where a user scores one answer. onCreate shows the avatar from the intent and wires the
 * submit button. submit collects the star count and the texts of the checked tags, sends them with
 * ApiClient.markAnswer, and on success hands the star back to the caller. The loading indicator
 * stays up from the request's start until either callback runs.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;

/**
 * The asker rates one answer (extras answerId, postId, avatar): 1-5 stars and any of the tags.
 * On success it returns RESULT_OK with the extras star and postId.
 */
public class MarkAnswerActivity extends BaseActivity {

    /**
     * Ids of the tag check boxes. Their visible text, not the id, is what gets sent, in this
     * array's order.
     */
    private static final int[] MARKS = {R.id.mark_1, R.id.mark_2, R.id.mark_3, R.id.mark_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_answer);
        setTitle("评价解答");
        Glide.with(this).load(getIntent().getStringExtra("avatar")).into((ImageView) findViewById(R.id.ivAvatar));
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The rating bar's float is truncated, so 2.5 stars counts as 2, while 0.5 becomes 0 and
        // is rejected below.
        final int star = (int) ((RatingBar) findViewById(R.id.ratingBar)).getRating();
        if (star < 1) {
            showToast("请选择星级");
            return;
        }
        StringBuilder marks = new StringBuilder();
        for (int id : MARKS) {
            CheckBox mark = findViewById(id);
            if (mark.isChecked()) {
                // Tags are joined with commas and no leading comma: checking mark_1 and mark_3
                // with texts A and C gives "A,C". With none checked the string is empty, and it is
                // still sent.
                marks.append(marks.length() > 0 ? "," : "").append(mark.getText());
            }
        }
        ApiClient.markAnswer(getIntent().getStringExtra("answerId"), star, marks.toString(), new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                Intent result = new Intent();
                result.putExtra("star", star);
                // postId from the launching intent is echoed back, so the result carries it along
                // with star.
                result.putExtra("postId", getIntent().getStringExtra("postId"));
                setResult(RESULT_OK, result);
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
