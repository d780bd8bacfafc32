/*
 * Lets the user set a first password or change an existing one, depending on the boolean
 * "passwordStatus" intent extra. onCreate wires the back and confirm buttons and the three inputs.
 * onResume shows or hides the old-password row, labels the confirm button to match the mode and
 * reads the stored token. A confirm tap runs submitPasswordChange, which checks the inputs and the
 * network before calling ApiClient.changePassword. Its callback shows a loading dialog, reports
 * errors as toasts, or finishes the screen on success. MobclickAgent page start and end calls
 * bracket the time the screen is in the foreground.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置修改密码界面
 *
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordInput;//旧密码
    private EditText newPasswordInput;//新密码
    private EditText confirmPasswordInput;//确认新密码

    /**
     * Set once in onCreate and read in onResume and in the success callback, so the mode cannot
     * change while the screen is open.
     */
    private boolean hasOldPassword;//是否有旧密码
    String token;
    /**********************************
     * 页面参数
     *************************************/
    String pageName = "ChangePasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword_layout);
        // With no extra this is false, so the old-password row is hidden and the screen acts as
        // first-time setup.
        hasOldPassword = getIntent().getBooleanExtra("passwordStatus", false);
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "Password", "enter");
                submitPasswordChange();
            }
        });
        oldPasswordInput = (EditText) findViewById(R.id.change_old);
        oldPasswordInput.requestFocus();

        newPasswordInput = (EditText) findViewById(R.id.change_code);
        newPasswordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "Password", "input");
            }
        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke at 18 or more characters shows the
                // toast again; the text itself is never shortened.
                if (newPasswordInput.length() >= 18) {
                    showToast("密码不能超过18位");
                }
            }
        });
        confirmPasswordInput = (EditText) findViewById(R.id.change_code_re);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
        findViewById(R.id.oldCodeLayout).setVisibility(hasOldPassword ? View.VISIBLE : View.GONE);
        // Re-read on each resume so it matches whatever login is stored at that moment.
        token = PrefUtils.getToken(getApplicationContext());
        ((Button) findViewById(R.id.confirm)).setText(hasOldPassword ? "修改" : "确定");
    }

    //提交修改密码
    private void submitPasswordChange() {
        // Checks run in a fixed order (new empty, confirm empty, mismatch, network), and the first
        // failure toasts and returns before any request is sent.
        if (TextUtils.isEmpty(newPasswordInput.getText().toString().trim())) {
            showToast("请输入新密码");
            newPasswordInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())) {
            showToast("请再次输入新密码");
            confirmPasswordInput.requestFocus();
            return;
        }
        // Both sides are trimmed before comparing, so " abc" and "abc " count as the same
        // password.
        if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            showToast("两次输入的新密码不一样，请检查一下");
            return;
        }
        // The network check comes last, so input mistakes are still reported while offline.
        if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
            showToast("网络连接有问题，请检查网络设置后重试");
            return;
        }
        // The new password is sent trimmed, as compared. The old password is sent even when its row
        // is hidden.
        ApiClient.changePassword(newPasswordInput.getText().toString().trim(), oldPasswordInput.getText().toString(), new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException ex) {
                dismissLoading();
                showToast(ex.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                dismissLoading();
                // The analytics event is recorded only after the server accepts the change.
                DensityUtils.onEvent(ChangePasswordActivity.this, "password_modify", "oldpassword");
                showToast(hasOldPassword ? "修改密码成功!请记住新密码" : "密码设置成功！");
                finish();
            }
        });
    }

    @Override
    public void onPause() {

        super.onPause();
        // Ends the page session begun in onResume under the same pageName, keeping the start and
        // end calls paired.
        MobclickAgent.onPageEnd(pageName);
    }
}
