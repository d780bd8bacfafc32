package com.evnozo.Interlocution;

import android.content.Intent;

/**
 * Registration by phone (extra type 1: a signed-in account takes the phone): the code sent to the
 * number, then NewSetPasswordActivity sets the password and registers.
 */
public class RegisterByPhoneActivity extends NewPhoneRegistActivity {

    private static final int REQUEST_SET_PASSWORD = 1;

    @Override
    protected String getScreenTitle(int type) {
        return type == 1 ? "绑定手机号" : "手机号注册";
    }

    @Override
    protected void onCodeEntered(String phone, String code) {
        Intent intent = new Intent(this, NewSetPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("verifyCode", code);
        intent.putExtra("ticket", ticket);
        intent.putExtra("fromStart", getIntent().getBooleanExtra("fromStart", false));
        startActivityForResult(intent, REQUEST_SET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
