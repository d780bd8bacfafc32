/*
 * Two-step phone change. The code button validates the number, starts the button's countdown and
 * requests an SMS code; the reply stores a ticket. The confirm button needs that ticket and a code
 * before it calls onCodeEntered. onCodeEntered binds the number through ApiClient.bindPhone with
 * the ticket, then writes the new phone into the locally saved account. getScreenTitle and
 * onCodeEntered are protected, so a subclass can replace the title and the confirm step while
 * reusing the code request.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.EditText;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.CountTextView;

/** Changes the account's phone (extra type 3): a new number, confirmed by the code sent to it. */
public class NewPhoneRegistActivity extends BaseActivity {

    protected EditText phoneInput;
    protected EditText codeInput;
    /**
     * Set only by a successful code request; once set it stays for the rest of the screen's life.
     */
    protected String ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_code_layout);
        setTitle(getScreenTitle(getIntent().getIntExtra("type", 0)));
        phoneInput = findViewById(R.id.inputPhone);
        codeInput = findViewById(R.id.inputCode);
        CountTextView getCode = findViewById(R.id.getCode);
        getCode.setOnClickListener(v -> {
            String phone = phoneInput.getText().toString().trim();
            if (!StringUtils.isPhone(phone)) {
                showToast("请输入正确手机号");
                return;
            }
            // The phone is checked before the countdown starts, so an invalid number neither
            // starts the countdown nor sends a request.
            getCode.startCountdown(() -> requestCode(phone));
        });
        findViewById(R.id.confirm).setOnClickListener(v -> {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            // The ticket is checked before the code. Without a successful code request, the user
            // is told to get a code even if one was typed.
            if (StringUtils.isEmpty(ticket)) {
                showToast("请先获取验证码");
            } else if (StringUtils.isEmpty(code)) {
                showToast("请输入验证码");
            } else {
                onCodeEntered(phone, code);
            }
        });
    }

    /**
     * Ignores type and returns the phone-change title; a subclass can override this to vary it.
     */
    protected String getScreenTitle(int type) {
        return "更换手机号";
    }

    private void requestCode(String phone) {
        ApiClient.sendSmsCode(phone, 5, "", "", new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                // Stored for both the confirm check and the bind request.
                ticket = response.getString("ticket");
                showToast("验证码发送成功");
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /** Binds the number to the account. */
    protected void onCodeEntered(final String phone, String code) {
        ApiClient.bindPhone(phone, code, ticket, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                // The stored account is read, given the new phone and saved back, so later reads
                // of the current user see the new number.
                Account2 account = PrefUtils.getCurrentUser(getApplicationContext());
                account.setPhone(phone);
                PrefUtils.saveAccount(getApplicationContext(), account);
                showToast("手机号绑定成功");
                // RESULT_OK carries no data; the caller learns only that the binding succeeded.
                setResult(RESULT_OK);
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
