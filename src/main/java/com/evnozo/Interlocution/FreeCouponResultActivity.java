package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells whether the free-question coupon earned by sharing was given (extra isSuc). Its button
 * goes on to the coupons when it was, else just closes. A given coupon is told to the screens that
 * wait for "com.free.coupon".
 */
public class FreeCouponResultActivity extends BaseActivity {

    private boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_coupon_result_layout);
        success = getIntent().getBooleanExtra("isSuc", false);
        if (success) {
            sendBroadcast(new Intent("com.free.coupon"));
        }
        ((TextView) findViewById(R.id.tv_result)).setText(success
                ? "领取成功，免费提问券已放入你的券包" : "领取失败，券已领完或你已领过");
        Button action = findViewById(R.id.btn_result);
        action.setText(success ? "去看看" : "知道了");
        action.setOnClickListener(new FreeCouponResultClickListener(this));
        findViewById(R.id.iv_close).setOnClickListener(new FreeCouponResultBackClickListener(this));
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onFreeResultClick(View v) {
        if (success) {
            startActivity(new Intent(this, TaskCouponsActivity.class));
        }
        finish();
    }
}
