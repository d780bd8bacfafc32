/*
 * Trims the name and ID number when confirm is tapped and rejects an empty name or an ID whose
 * length is not exactly 18. Otherwise it sends both through ApiClient.submitCertify. Success shows
 * a toast and closes the screen; an error shows the server's message and leaves the inputs for
 * another try.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.EditText;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.StringUtils;

/** Real-name certification: the user's name and 18-character ID number go to the server. */
public class UserCertifyActivity extends BaseActivity {

    private EditText nameInput;
    private EditText idInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_certify_layout);
        setTitle("实名认证");
        nameInput = findViewById(R.id.inputName);
        idInput = findViewById(R.id.inputIdNumber);
        findViewById(R.id.confirm).setOnClickListener(v -> submit());
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast("请输入真实姓名");
            return;
        }
        // Only the length is checked, after trimming. For example, 17 characters are rejected
        // locally, while any 18 characters go to the server.
        if (idNumber.length() != 18) {
            showToast("请输入18位身份证号");
            return;
        }
        ApiClient.submitCertify(name, idNumber, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                showToast("已完成认证");
                // The screen closes only on success.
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
