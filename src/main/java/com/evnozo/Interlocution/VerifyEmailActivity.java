/*
 * One screen with two steps that showStep switches between. In the address step, bind sends the
 * address through ApiClient.bindEmail; in the code step, verify sends the code through
 * ApiClient.verifyEmail. The enteringCode flag decides which one the confirm button calls.
 * saveEmail writes to the stored account at both steps: status 0 once the code is mailed, and
 * status 1 with the address the server returns once it is verified.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;

/**
 * The account's email. Extra type 0 (none yet) or 1 (verified): a new address, to which the server
 * mails a code; type 2 (not verified) and after a new address: the code, which verifies it.
 */
public class VerifyEmailActivity extends BaseActivity {

    private TextView hintText;
    private EditText emailInput;
    private EditText codeInput;
    private boolean enteringCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_email_layout);
        int type = getIntent().getIntExtra("type", 0);
        // Any type other than 0 or 1 gets the verify title.
        setTitle(type == 0 ? "绑定邮箱" : type == 1 ? "更换邮箱" : "验证邮箱");
        hintText = findViewById(R.id.tv_hint);
        emailInput = findViewById(R.id.inputEmail);
        codeInput = findViewById(R.id.inputCode);
        findViewById(R.id.confirm).setOnClickListener(v -> {
            if (enteringCode) {
                verify(codeInput.getText().toString().trim());
            } else {
                bind(emailInput.getText().toString().trim());
            }
        });
        // Only type 2 starts at the code step, and its hint uses the stored account's current
        // email.
        showStep(type == 2, PrefUtils.getCurrentUser(getApplicationContext()).getEmail());
    }

    /**
     * The input the current step does not use is hidden, and enteringCode is set so the shared
     * confirm button matches the visible input.
     */
    private void showStep(boolean code, String email) {
        enteringCode = code;
        emailInput.setVisibility(code ? View.GONE : View.VISIBLE);
        codeInput.setVisibility(code ? View.VISIBLE : View.GONE);
        hintText.setText(code ? "请输入发送到 " + email + " 的验证码" : "请输入要绑定的邮箱");
    }

    private void bind(final String email) {
        // Anything the Android EMAIL_ADDRESS pattern does not fully match stops here without a
        // request.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showToast("请输入正确的邮箱");
            return;
        }
        ApiClient.bindEmail(email, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                // The new address is stored as unverified, status 0, before any code is entered.
                saveEmail(email, 0);
                showToast("验证码已发送到邮箱");
                // The screen moves to the code step with the new address in the hint, so the next
                // confirm calls verify.
                showStep(true, email);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    private void verify(String code) {
        // An empty code is rejected locally. Nothing else about its form is checked.
        if (code.isEmpty()) {
            showToast("请输入验证码");
            return;
        }
        ApiClient.verifyEmail(code, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                // The address saved as verified is the one in the response, not the one typed in
                // this session.
                saveEmail(response.getString("email"), 1);
                showToast("邮箱验证成功");
                finish();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * The current account is read, its email and status are changed, and the whole account is
     * saved back.
     */
    private void saveEmail(String email, int status) {
        Account2 account = PrefUtils.getCurrentUser(getApplicationContext());
        account.setEmail(email);
        account.setEmailStatus(status);
        PrefUtils.saveAccount(getApplicationContext(), account);
    }
}
