/*
 * Shows the signed-in user's wallet balance and links to recharge, the bill detail and a list of
 * failed recharges. In "paypal" mode it replaces the recharge row with a product grid. onCreate
 * either sends a signed-out user to login, where onActivityResult then loads the balance or
 * closes, or it reads the extras, attaches a purchase listener to the shared BillingRepository,
 * starts its connections, queries purchases and loads the balance. LocalJsonBean rows stored for
 * the current uid drive the fail-list label, and onResume re-reads them and resubmits each one
 * that has both a json and a token for consumption. A recharge result is passed back to this
 * screen's caller through setResult.
 */
package com.evnozo.Interlocution;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnozo.Interlocution.MVP.FailList.FailRechargeListActivity;
import com.evnozo.Interlocution.MVP.MvpView;
import com.evnozo.Interlocution.MVP.PayPal.Model.PayPalModel;
import com.evnozo.Interlocution.MVP.PayPal.Presenter.DiamondPresenter;
import com.evnozo.Interlocution.MVP.PayPal.View.DiamondAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.GooglePay.BillingRepository;
import com.evnozo.Interlocution.utils.GooglePay.LocalJsonBean;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

public class WalletActivity extends BaseActivity implements MvpView {

    /**
     * Request codes let onActivityResult tell the login result from the recharge result.
     * REQUEST_RECHARGE is also given to DiamondAdapter, so a recharge started from the grid should
     * return through the same branch.
     */
    private final int REQUEST_LOGIN = 1;
    private final int REQUEST_RECHARGE = 2;
    /**
     * Set from the "type" extra by readIntentExtras, so it is null when the extra is absent. The
     * checks below test for null first. readIntentExtras runs only in onCreate's logged-in branch,
     * so after a login round trip this keeps its initial value.
     */
    private String payType = "";
    private String extraValue = "";
    public static String EXTRA_DEFAULT_TYPE = "";

    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.tv_action_title) TextView tvActionTitle;
    @BindView(R.id.detail) TextView detail;
    @BindView(R.id.toolbar) RelativeLayout toolbar;
    @BindView(R.id.tv_balance_title) TextView tvBalanceTitle;
    @BindView(R.id.balance) TextView balance;
    @BindView(R.id.ll_value) RelativeLayout llValue;
    @BindView(R.id.recharge) TextView recharge;
    @BindView(R.id.withdraw) TextView withdraw;
    @BindView(R.id.ll_recharge) LinearLayout llRecharge;
    @BindView(R.id.gv) MyGridView gv;
    @BindView(R.id.iv_dia) ImageView ivDia;
    @BindView(R.id.tv_fedback) TextView tvFedback;
    @BindView(R.id.tv_fail_list) TextView tvFailList;

    /**
     * Replaced with each non-empty query result in setupFailList. It is left as it was when the
     * query finds no rows.
     */
    private List<LocalJsonBean> failList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
        ButterKnife.bind(this);

        // A signed-out user goes to login first, and nothing else in onCreate runs. The
        // REQUEST_LOGIN branch of onActivityResult takes over from there.
        if (!isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("forLog", "true");
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            // 从Intent Extra获取进入页面的类型以及其他参数
            readIntentExtras();
            //核销逻辑
            try {
                // The listener is attached before the connections start and the purchase query
                // runs. A confirmed purchase reloads the balance without a spinner and refreshes
                // the fail list. A failed one only refreshes the list. Both pass doConsume false,
                // so no consumption is retried from inside the listener.
                BillingRepository repository = BillingRepository.Companion.getInstance(MyApplication.getInstance());
                repository.setPurchaseListener(new BillingRepository.PurchaseListener() {
                    @Override
                    public void onPurchaseConfirmed(String originalJson) {
                        loadBalance(false);
                        setupFailList(repository, false);
                    }

                    @Override
                    public void onPurchaseFailed(String originalJson, String token) {
                        setupFailList(repository, false);
                    }
                });
                repository.startDataSourceConnections();
                repository.queryPurchasesAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadBalance(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新设置失败列表
        setupFailList(BillingRepository.Companion.getInstance(MyApplication.getInstance()), true);
    }

    @OnClick(R.id.iv_back)//回退
    public void back() {
        finish();
    }

    @OnClick(R.id.recharge)//充值
    public void recharge() {
        // 调用充值页面
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivityForResult(intent, REQUEST_RECHARGE);
    }

    @OnClick(R.id.tv_fail_list)//失败列表
    public void gotoFailList() {
        FailRechargeListActivity.start(this);
    }

    @OnClick(R.id.detail)//账单明细
    public void detail() {
        Intent intent = new Intent(this, WalletDetailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login screen's resultCode is ignored: whether the user is now logged in decides
        // between loading the balance and closing with a toast.
        if (requestCode == REQUEST_LOGIN) {
            if (isLoggedIn()) {
                // 重新加载余额
                loadBalance(true);
            } else {
                this.showToast("未登录不能查看，请登录后查看");
                this.finish();
            }
        }

        // The caller's result is set only when recharge returns RESULT_OK: OK if the payResult
        // extra is true, CANCELED otherwise. Any other resultCode leaves the caller's result
        // unchanged, and the balance reloads in every case.
        if (requestCode == REQUEST_RECHARGE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getBooleanExtra("payResult", false)) {

                    // 充值成功，通知调用方
                    setResult(Activity.RESULT_OK);
                } else {
                    // 充值未成功，通知调用方已取消

                    setResult(Activity.RESULT_CANCELED);
                }
            }

            loadBalance(true);
        }
    }

    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        payType = getIntent().getStringExtra("type");
        extraValue = getIntent().getStringExtra("");
    }

    /**
     * Queries LocalJsonBean rows by the current user's uid and updates the label with
     * runOnUiThread. For example, with 3 rows the label becomes visible with the formatted count 3
     * and failList holds those 3. With doConsume, each row whose json and token are both non-empty
     * is passed to consumePurchase. With a null or empty result the label is hidden. The query is
     * asynchronous, so synchronized covers only starting it, not the callback.
     */
    private synchronized void setupFailList(BillingRepository repository, boolean doConsume) {
        Log.d("BillingRepository", "setupFailList");
        LitePal.where("uid = ?", "" + MyApplication.getInstance().getCurrentUser().getUid()).findAsync(LocalJsonBean.class).listen(list -> {
            // Results that arrive after the activity has started finishing are dropped.
            if (isFinishing()) {
                return;
            }
            if (list != null && list.size() > 0) {
                runOnUiThread(() -> {
                    tvFailList.setVisibility(View.VISIBLE);
                    tvFailList.setText(Html.fromHtml(HtmlFormatter.format("" + list.size() + "")));
                });

                failList.clear();
                failList.addAll(list);
                //如果有需要核销的记录，走消耗
                if (doConsume && repository != null) {
                    for (LocalJsonBean bean : list) {
                        if (!TextUtils.isEmpty(bean.getJson()) && !TextUtils.isEmpty(bean.getToken())) {
                            repository.consumePurchase(bean.getJson(), bean.getToken());
                        }
                    }
                }
            } else {
                runOnUiThread(() -> tvFailList.setVisibility(View.GONE));
            }
        });
    }

    /**
     * Requests the balance, then, without waiting for the reply, sets up the PayPal grid when in
     * that mode and sets the feedback label. Each call therefore builds a new adapter and
     * presenter and fetches the products again. On success the "balance" field, 0 when missing, is
     * shown through formatBalance.
     */
    private void loadBalance(final boolean showLoading) {
        // 调用命令加载余额
        ApiClient.getBalance(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                if (showLoading) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                // Skips the view updates when the reply arrives after the activity has started
                // finishing.
                if (isFinishing()) {
                    // 已经退出了，就不加载了
                    return;
                }

                dismissLoading();

                JSONObject obj = response.getData();
                balance.setText(formatBalance(obj.optDouble("balance", 0d)));
                if (null != payType && payType.equals("paypal")){
                    // In PayPal mode the formatted value is overwritten with the floored whole
                    // number: 12.7 shows as "12", and -0.5 shows as "-1".
                    balance.setText(""+(int)Math.floor(obj.optDouble("balance", 0d)));
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
        if (null != payType && payType.equals("paypal")){
            setupPayPalView();
        }
        tvFedback.setText(Html.fromHtml(HtmlFormatter.format("")));
        // WalletClickListener receives this activity, and the label's text and listener are reset
        // on every balance load.
        tvFedback.setOnClickListener(new WalletClickListener(this));
    }

    /**
     * Opens a chat with the application's accountId. The View argument is not read.
     */
    final void contactService(final View v) {
        IMChatActivity.start(WalletActivity.this, MyApplication.getInstance().accountId);
    }

    /**
     * Swaps the recharge row for a product grid on the PayPal background and fills it from
     * DiamondPresenter.fetchDiamonds. The presenter gets this activity both as its MvpView and
     * through setActivity.
     */
    private void setupPayPalView() {
        llValue.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_wallet_paypal));
        llRecharge.setVisibility(View.GONE);
        gv.setVisibility(View.VISIBLE);
        DiamondAdapter diamondAdapter = new DiamondAdapter(this);
        diamondAdapter.setRequestCode(REQUEST_RECHARGE);
        ivDia.setVisibility(View.VISIBLE);
        gv.setAdapter(diamondAdapter);
        final DiamondPresenter presenter = new DiamondPresenter(new PayPalModel(), this);
        presenter.setActivity(this);
        // The callback must return a value, so it returns null after handing the products to the
        // adapter. The redraw is posted with runOnUiThread.
        presenter.fetchDiamonds(products -> {
            Log.d("diamond", products.toString());
            diamondAdapter.setProducts(products);
            runOnUiThread(diamondAdapter::notifyDataSetChanged);
            return null;
        });
    }

    /**
     * Does nothing once the activity is finishing, so a late request start cannot show a spinner
     * on a closing screen.
     */
    @Override
    public void showLoading() {
        if (this.isFinishing()) {
            return;
        }

        super.showLoading();
    }

    @Override
    public void hideLoading() {
        if (this.isFinishing()) {
            return;
        }

        dismissLoading();
    }

    @Override
    public void showMessage(String message) {

        showToast(message);
    }

    /**
     * Always starts the wallet in "paypal" mode for a result. The caller receives RESULT_OK or
     * RESULT_CANCELED from the REQUEST_RECHARGE branch.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, WalletActivity.class) ;
        intent.putExtra("type", "paypal");
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The formatting itself is done by StringUtils.formatAmount.
     */
    private String formatBalance(double value) {

        return StringUtils.formatAmount(value);
    }
}
