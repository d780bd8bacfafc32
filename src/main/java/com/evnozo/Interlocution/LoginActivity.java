/*
 * Collects an area code and phone number, checks the number, and hands both to AuthCodeActivity
 * for the code step. When that screen returns and the user is by then logged in, this one closes
 * with RESULT_OK so its own caller can go on.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.evnozo.Interlocution.utils.StringUtils;

/**
 * Login by phone: the number entered here goes to AuthCodeActivity, which sends the code and logs
 * in. Once logged in this screen closes with RESULT_OK (callers such as the wallet wait for it).
 */
public class LoginActivity extends BaseActivity {

    private static final int REQUEST_CODE_LOGIN = 1;
    private EditText areaCodeInput;
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // The fromLogin extra only picks the title.
        setTitle(getIntent().getBooleanExtra("fromLogin", false) ? "手机号登录" : "登录");
        areaCodeInput = findViewById(R.id.inputAreaCode);
        phoneInput = findViewById(R.id.inputPhone);
        findViewById(R.id.btn_next).setOnClickListener(v -> next());
    }

    private void next() {
        String phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            showToast("请输入正确手机号");
            return;
        }
        Intent intent = new Intent(this, AuthCodeActivity.class);
        intent.putExtra("areaCode", areaCodeInput.getText().toString().trim());
        intent.putExtra("phone", phone);
        // The area code goes on trimmed but unchecked, and fromStart is forwarded unchanged from
        // this screen's own intent.
        intent.putExtra("type", 0);
        intent.putExtra("fromStart", getIntent().getBooleanExtra("fromStart", false));
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login state is checked rather than resultCode. Any return after a successful login
        // closes this screen, and a return without one leaves it open for another try.
        if (requestCode == REQUEST_CODE_LOGIN && isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
