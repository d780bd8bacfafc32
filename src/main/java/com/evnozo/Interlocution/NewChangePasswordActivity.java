/*
 * Password change screen. submit checks the three inputs in order: the old password is present,
 * the new one has at least six characters, and the confirmation matches. It stops at the first
 * failure with a toast. Only when all pass does it call ApiClient.changePassword, with the new
 * password first and the old one second.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.EditText;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.StringUtils;

/** Changes a password that is already set: the old one, then the new one twice. */
public class NewChangePasswordActivity extends BaseActivity {

    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword_layout);
        setTitle("修改密码");
        oldInput = findViewById(R.id.change_old);
        newInput = findViewById(R.id.change_code);
        confirmInput = findViewById(R.id.change_code_re);
        findViewById(R.id.homeBack).setOnClickListener(v -> finish());
        findViewById(R.id.confirm).setOnClickListener(v -> submit());
    }

    private void submit() {
        // The old password is not trimmed, but the new one and its confirmation are, so spaces
        // around the new password are dropped before the length check and the request.
        String oldPassword = oldInput.getText().toString();
        String newPassword = newInput.getText().toString().trim();
        if (StringUtils.isEmpty(oldPassword)) {
            showToast("请输入旧密码");
            return;
        }
        // Length counts after trimming: "  abc12  " becomes "abc12", 5 characters, and is
        // rejected.
        if (newPassword.length() < 6) {
            showToast("新密码不能少于6位");
            return;
        }
        if (!newPassword.equals(confirmInput.getText().toString().trim())) {
            showToast("两次输入的新密码不一样，请检查一下");
            return;
        }
        // Argument order is new then old; swapping them would send each value in the other's
        // place.
        ApiClient.changePassword(newPassword, oldPassword, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                showToast("修改密码成功!请记住新密码");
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
