/*
 * Shows today's sign state, read from the launching intent, and lets the user sign once. sign()
 * calls ApiClient.signIn, and its success callback overwrites the signed and days fields from the
 * response. showState then redraws the run text and the button from those two fields, which are
 * the only state that onCreate, the callback and showState share.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;

/**
 * The daily tarot sign. Extras: isSign, whether today is signed; signDay, the days signed in a
 * row. Signing today adds one to the run.
 */
public class TarotSignActivity extends BaseActivity {

    private TextView daysView;
    private TextView signButton;
    private boolean signed;
    private int days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("塔罗日签");
        setContentView(R.layout.activity_tarot_sign);
        daysView = findViewById(R.id.tv_sign_days);
        signButton = findViewById(R.id.tv_sign);
        signed = getIntent().getBooleanExtra("isSign", false);
        days = getIntent().getIntExtra("signDay", 0);
        signButton.setOnClickListener(v -> sign());
        showState();
    }

    private void showState() {
        // A run of 0 or less shows the not-yet text instead of a count. For example, days 3 shows
        // the run text with 3 in it.
        daysView.setText(days > 0 ? "已连续日签" + days + "天" : "今天还没有日签");
        signButton.setText(signed ? "今日已签" : "日签");
        // Disabling the button once signed stops a second sign request for the same day.
        signButton.setEnabled(!signed);
    }

    private void sign() {
        ApiClient.signIn(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                // dismissLoading runs before this check, so the dialog is closed even when the
                // screen is going away and the views are not touched.
                if (isFinishing()) {
                    return;
                }
                // Any status other than the string "1", including a missing one, leaves signed
                // false, so the button stays enabled for another try.
                signed = "1".equals(data.getString("status"));
                // When continuous_days is absent the old count is kept. For example, days 4 with
                // no such key stays 4.
                days = data.getData().optInt("continuous_days", days);
                showState();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
