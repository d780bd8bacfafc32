/*
 * Checks a phone number and password, logs in with them through ApiClient, and passes the response
 * to GuideHelper. Only when the guide completes does the screen announce the new login state on
 * EventBus and call onLoginFinished, which closes the login screens and may open the main screen.
 * A loading dialog covers the request from onStart until success or error.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.EditText;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.LoginResponse;
import com.evnozo.Interlocution.entity.StatusChangedEvent;
import com.evnozo.Interlocution.utils.GuideHelper;
import com.evnozo.Interlocution.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/** Login with a phone number and its password. */
public class LoginWithPhoneActivity extends LoginStackHelpActivity {

    private EditText phoneInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_phone_layout);
        setTitle("手机号登录");
        phoneInput = findViewById(R.id.inputPhone);
        passwordInput = findViewById(R.id.inputPassword);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        String phone = phoneInput.getText().toString().trim();
        // Unlike the phone number, the password is not trimmed, so leading or trailing spaces
        // count as part of it.
        String password = passwordInput.getText().toString();
        if (!StringUtils.isPhone(phone)) {
            showToast("请输入正确手机号");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        ApiClient.loginByPassword(phone, password, new ApiCallback<LoginResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, LoginResponse response) {
                dismissLoading();
                // The guide decides whether the login counts: onSkip leaves the user on this
                // screen with a retry hint and nothing is posted.
                GuideHelper.handleLogin(LoginWithPhoneActivity.this, response, new GuideHelper.GuideCallback() {
                    @Override
                    public void onComplete() {
                        showToast("登录成功");
                        // Other screens learn of the new login state through this event.
                        EventBus.getDefault().post(new StatusChangedEvent("log_status_changed"));
                        onLoginFinished();
                    }

                    @Override
                    public void onSkip() {
                        showToast("请重试");
                    }
                });
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
