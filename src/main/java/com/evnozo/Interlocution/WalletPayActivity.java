/*
 * The screen reads the order and amount from its intent, then fetches the wallet balance and shows
 * either the pay layout or an error layout with a refresh button. Confirming sends the order id to
 * the wallet payment call. Success switches to a result layout and sets the paid flag, while a
 * failure shows a toast and re-reads the balance. A short balance leads to a recharge screen whose
 * return also re-reads the balance. Back, cancel, OK and the title-bar back all end through
 * finishWithResult, which reports the paid flag.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.StringUtils;

/**
 * Pays an order (extras orderId, payValue in yuan) from the wallet balance. Always answers
 * RESULT_OK with payResult: whether the order was paid. A short balance offers a recharge.
 */
public class WalletPayActivity extends BaseActivity {

    /**
     * Marks the recharge screen's request so onActivityResult knows to reload the balance.
     */
    private static final int REQUEST_RECHARGE = 1;

    private String orderId;
    /**
     * Defaults to 0 when the extra is missing, in which case any non-negative balance counts as
     * enough.
     */
    private double payValue;
    private double balance;
    /**
     * Stays false until payWithWallet succeeds; this flag is all the caller learns about the
     * payment.
     */
    private boolean paid;

    private TextView balanceView;
    private TextView rechargeView;
    private Button confirmButton;
    private View errorLayout;
    private View payLayout;
    private View resultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_pay_layout);
        orderId = getIntent().getStringExtra("orderId");
        payValue = getIntent().getDoubleExtra("payValue", 0);

        balanceView = findViewById(R.id.tv_balance);
        rechargeView = findViewById(R.id.tv_recharge);
        confirmButton = findViewById(R.id.btn_confirm);
        errorLayout = findViewById(R.id.error_layout);
        payLayout = findViewById(R.id.pay_layout);
        resultLayout = findViewById(R.id.result_layout);
        ((TextView) findViewById(R.id.tv_pay_value)).setText("支付金额：¥" + StringUtils.formatAmount(payValue));

        findViewById(R.id.iv_back).setOnClickListener(new WalletPayBackClickListener(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new WalletPayCancelClickListener(this));
        confirmButton.setOnClickListener(new WalletPayConfirmClickListener(this));
        findViewById(R.id.btn_ok).setOnClickListener(new WalletPayOkClickListener(this));
        findViewById(R.id.btn_refresh).setOnClickListener(new WalletPayRefreshClickListener(this));
        rechargeView.setOnClickListener(new WalletPayTextClickListener(this, "*余额不足，充值后可继续支付"));

        // The balance is also re-read after refresh, after a failed payment and after returning
        // from recharge, so the button state follows the latest balance.
        loadBalance();
    }

    private void loadBalance() {
        ApiClient.getBalance(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                // On a null response only the loading indicator goes away; the pay and error
                // layouts keep their previous visibility.
                if (isFinishing() || data == null) {
                    return;
                }
                // A response without a "balance" key reads as 0, which disables confirm for any
                // positive payValue.
                balance = data.getData().optDouble("balance", 0);
                errorLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                balanceView.setText("钱包余额：¥" + StringUtils.formatAmount(balance));
                // Equal amounts count as enough. For example, balance 30 and payValue 50 give
                // false, so the recharge link shows and confirm is disabled.
                boolean enough = balance >= payValue;
                rechargeView.setVisibility(enough ? View.GONE : View.VISIBLE);
                confirmButton.setEnabled(enough);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                // The refresh button in this error layout calls loadBalance again.
                payLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_error)).setText(e.getMessage());
            }
        });
    }

    public void onConfirmClick(View v) {
        // Only the order id is sent, not payValue. Confirm is reachable only while the balance
        // check passed.
        ApiClient.payWithWallet(orderId, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("正在支付...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                if (isFinishing()) {
                    return;
                }
                // Once this is set, every later exit reports payResult true.
                paid = true;
                payLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
                // A failed payment re-reads the balance, so the recharge link and confirm state
                // match the server again.
                loadBalance();
            }
        });
    }

    public void onOkClick(View v) {
        finishWithResult();
    }

    public void onBackClick(View v) {
        finishWithResult();
    }

    public void onCancelClick(View v) {
        finishWithResult();
    }

    public void onRefreshClick(View v) {
        loadBalance();
    }

    /** The recharge link: opens RechargeActivity with text as its reminder. */
    public void onTextClick(String text, View v) {
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("remind", text);
        intent.putExtra("isDefault", true);
        // The suggested recharge is the shortfall. For example, payValue 50 and balance 30 give
        // 20.
        intent.putExtra("value", payValue - balance);
        startActivityForResult(intent, REQUEST_RECHARGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is reloaded whatever resultCode the recharge screen returns, including a
        // cancel.
        if (requestCode == REQUEST_RECHARGE) {
            loadBalance();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system Back key also goes through finishWithResult and never
        // finishes without a result.
        finishWithResult();
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("payResult", paid);
        // RESULT_OK is sent even when nothing was paid, so the caller must check payResult.
        setResult(RESULT_OK, result);
        finish();
    }
}
