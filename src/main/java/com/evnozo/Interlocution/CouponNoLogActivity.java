package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;

/** The wallet entry for a user who is not signed in: asks to sign in, then opens the wallet. */
public class CouponNoLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_no_log);
        setTitle("我的券");
        findViewById(R.id.btn_login).setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            startActivity(new Intent(this, WalletActivity.class));
            finish();
        }
    }
}
