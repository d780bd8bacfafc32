/*
 * Base activity that starts a payment for an order through one of several channels: Alipay,
 * UnionPay, WeChat app or H5, an in-app wallet screen, the game-center SDK, a web page, or Google
 * Play billing. It reports the results it receives to the subclass's onPaySuccess or onPayFailure.
 * Most channels first ask ApiClient for channel-specific order data. They show a loading dialog in
 * onStart, dismiss it in onSuccess or onError, and then hand the returned fields to the channel
 * SDK. Results arrive by different routes: a Handler message for Alipay, a broadcast or new intent
 * for WeChat, onActivityResult for UnionPay and the wallet, and SDK callbacks for the game center.
 */
package com.evnozo.Interlocution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.AlipayResult;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.GroupJoinState;
import com.evnozo.Interlocution.utils.GooglePay.BillingRepository;
import com.evnozo.analytics.EventTracker;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public abstract class BasePayActivity extends BaseFragmentActivity {

    private final int payType = 0;
    /**
     * Shared helper fetched in the constructor; openVictimChooser uses it to check whether WeChat
     * is installed.
     */
    final GroupJoinState wechatHelper;

    public BasePayActivity() {

        // The activity's own context is not attached yet while the constructor runs, so the helper
        // is obtained through the application context.
        wechatHelper = GroupJoinState.getInstance(MyApplication.getInstance().getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game-center SDK is set up only when DensityUtils reports that channel, once per
        // activity creation.
        if (DensityUtils.isGameCenterChannel()) {
            GameCenterSDK.init("YOUR_GAME_CENTER_APP_SECRET", this);
        }
        // Receives the "weixinpayresult" action, whose onWeiXinPaySuccess extra carries the WeChat
        // outcome.
        IntentFilter weixinResultFilter = new IntentFilter("weixinpayresult");
        // From API 33 the register call takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinResultReceiver, weixinResultFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinResultReceiver, weixinResultFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and the exception is only printed.
        try {
            unregisterReceiver(weixinResultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public flag set to true just before a WeChat app or H5 payment is handed off, so subclasses
     * can tell that one was launched.
     */
    public boolean paying = false;

    /**
     * Only an explicit true onWeiXinPaySuccess extra counts as success; a null intent or a missing
     * or false extra reports failure.
     */
    BroadcastReceiver weixinResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent == null) {
                BasePayActivity.this.onPayFailure();
            } else if (intent.getBooleanExtra("onWeiXinPaySuccess", false)) {
                BasePayActivity.this.onPaySuccess();
            } else {
                BasePayActivity.this.onPayFailure();
            }
        }
    };

    public abstract void onPayFailure();

    public abstract void onPaySuccess();

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Reads the same WeChat extra when the activity is relaunched with a new intent; any new
        // intent without it set to true reaches onPayFailure.
        if (intent.getBooleanExtra("onWeiXinPaySuccess", false)) {
            BasePayActivity.this.onPayDone();
        } else {
            BasePayActivity.this.onPayFailure();
        }
    }

    /**
     * Funnel for the Alipay, UnionPay and WeChat new-intent success paths; other paths call
     * onPaySuccess directly.
     */
    private void onPayDone() {
        onPaySuccess();

    }

    /**
     * Asks the server for the Alipay order string (response field "param") and passes it to
     * runAlipayTask; an empty string shows an invalid-order toast and no callback fires.
     */
    public void startAlipay(String orderId) {

        // The third argument is the channel code as text: 1 here, 4 for UnionPay, and 9 for both
        // WeChat paths.
        EventTracker.onEvent(this.getApplicationContext(), "paySelect", String.valueOf(1));

        ApiClient.requestAlipayOrder(orderId, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                BasePayActivity.this.showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException e) {
                BasePayActivity.this.dismissLoading();
                BasePayActivity.this.showToast(e.getMessage());
            }

            @Override
            public void onSuccess(int code, ApiResponse response) {
                BasePayActivity.this.dismissLoading();
                final String orderInfo = response.getString("param");

                if (!TextUtils.isEmpty(orderInfo)) {
                    runAlipayTask(orderInfo);
                } else {
                    BasePayActivity.this.showToast("无效的订单");
                }

            }
        });
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result
     * map is posted to payHandler to return to the thread that owns the handler.
     */
    public void runAlipayTask(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BasePayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                // what = 0 is the only message code payHandler acts on.
                msg.what = 0;
                msg.obj = result;
                BasePayActivity.this.payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during field initialisation with no Looper argument, so it binds to the thread
     * constructing the activity, and toasts and callbacks run there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    // Only the resultStatus read from the wrapped map decides the outcome.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        BasePayActivity.this.showToast("支付成功");
                        BasePayActivity.this.onPayDone();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        BasePayActivity.this.showToast("支付结果确认中");

                    } else {
                        BasePayActivity.this.showToast("支付失败");
                        BasePayActivity.this.onPayFailure();
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                // A ClassCastException from msg.obj, or an exception thrown by the callbacks, is
                // printed and swallowed here.
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests the order with type 6 and passes the returned transaction number to the UnionPay
     * SDK; the outcome is read in onActivityResult under the request-code-10 branch.
     */
    public void startUnionPay(String orderId) {

        EventTracker.onEvent(this.getApplicationContext(), "paySelect", String.valueOf(4));

        ApiClient.requestPayOrder(orderId, 6, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                BasePayActivity.this.showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException e) {
                BasePayActivity.this.dismissLoading();
                BasePayActivity.this.showToast(e.getMessage());
            }

            @Override
            public void onSuccess(int code, ApiResponse response) {
                BasePayActivity.this.dismissLoading();

                // 交易流水号(TN)
                String tn = response.getString("param");
                if (!TextUtils.isEmpty(tn)) {
                    String serverMode = "00";
                    // The transaction number and the fixed mode string go to UPPayAssistEx
                    // unchanged, with PayActivity as the payment screen.
                    UPPayAssistEx.startPayByJAR(BasePayActivity.this,
                            PayActivity.class, null, null, tn, serverMode);
                } else {
                    BasePayActivity.this.showToast("无效的订单");

                }
            }
        });
    }

    /**
     * obj must hold the WeChat prepay fields under the keys read below; optString turns any
     * missing key into an empty string, so a malformed object still builds and sends a request.
     * The outcome returns through weixinResultReceiver or onNewIntent.
     */
    public void startWechatPay(final JSONObject obj) {

        EventTracker.onEvent(this.getApplicationContext(), "paySelect", String.valueOf(9));

        boolean isInstalled = GroupJoinState.getInstance(this.getApplicationContext()).isWechatInstalled();
        // Returns with only a toast and does not call onPayFailure.
        if (!isInstalled) {
            this.showToast("未安装微信，请切换支付方式");
            return;
        }

        // Created lazily on the first WeChat payment and reused by later ones in this activity.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        paying = true;

        final String prepayId = obj.optString("prepayid");
        final String appId = obj.optString("appid");
        final String partnerid = obj.optString("partnerid");
        final String nonceStr = obj.optString("noncestr");
        final String timestamp = obj.optString("timestamp");
        // The JSON key "package" maps to packageValue because package is a Java keyword.
        final String extend = obj.optString("package");
        final String sign = obj.optString("sign");

        final PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.packageValue = extend;
        req.sign = sign;
        wxApi.sendReq(req);
    }

    /**
     * Two network steps: the server returns an H5 payment URL, and openWeixinScheme fetches that
     * page and launches the weixin: link found in it.
     */
    public void startWechatH5Pay(String orderId) {
        EventTracker.onEvent(this.getApplicationContext(), "paySelect", String.valueOf(9));

        boolean isInstalled = GroupJoinState.getInstance(this.getApplicationContext()).isWechatInstalled();
        if (!isInstalled) {
            this.showToast("未安装微信，请切换支付方式");
            return;
        }
        ApiClient.requestWechatH5Order(orderId, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int code, ApiResponse response) {
                BasePayActivity.this.dismissLoading();
                // The activity may be finishing by the time the response arrives; returning here
                // avoids launching WeChat from a closing screen.
                if (BasePayActivity.this.isFinishing() || response == null) {
                    return;
                }

                // paying is set before the URL is checked, and openWeixinScheme returns silently
                // when the URL is empty.
                paying = true;
                openWeixinScheme(response.getString("url"));
            }

            @Override
            public void onStart() {
                BasePayActivity.this.showLoading();
            }

            @Override
            public void onError(ApiException e) {
                BasePayActivity.this.dismissLoading();
                BasePayActivity.this.showToast(e.getMessage());
            }
        });
    }

    public void openWeixinScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApiClient.fetchWechatH5Page(url, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int code, ApiResponse response) {
                BasePayActivity.this.dismissLoading();
                if (BasePayActivity.this.isFinishing() || response == null) {
                    return;
                }

                // 从返回的页面中截取 weixin: 开头的跳转地址
                String str = response.getBody();
                int s = str.indexOf("weixin:");
                int e = str.indexOf("\"", s);
                if (s < 0 || e < 0) {
                    BasePayActivity.this.showToast("支付失败，请重试");
                    return;
                }
                String schemeUrl = str.substring(s, e);
                // An ACTION_VIEW intent with the weixin: URI lets the system open the WeChat app.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(schemeUrl));
                BasePayActivity.this.startActivity(intent);
            }

            @Override
            public void onStart() {
                BasePayActivity.this.showLoading();
            }

            @Override
            public void onError(ApiException e) {
                // Errors only dismiss the dialog, with no toast and no callback.
                BasePayActivity.this.dismissLoading();
            }
        });
    }

    private IWXAPI wxApi;

    /**
     * Hands the order to ChooseVictimActivity only when WeChat is installed; it is started without
     * a request code, so no result comes back to this class.
     */
    public void openVictimChooser(String orderId) {
        if (!wechatHelper.isWechatInstalled()) {
            this.showToast("必须安装了微信才能代付！");
            return;
        }
        Intent intent = new Intent(this, ChooseVictimActivity.class);
        intent.putExtra("orderId", orderId);
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored entirely, so neither callback fires.
        if (data == null)
            return;
        // 银联支付结果
        if (requestCode == 10) {
            // pay_result is compared ignoring case; a value other than success, fail or cancel
            // triggers nothing.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                showToast("付款成功");
                // Passes the UnionPay result data on as this activity's own result for whoever
                // started it.
                setResult(RESULT_OK, data);
                this.onPayDone();
            } else if (str.equalsIgnoreCase("fail")) {
                showToast("支付失败！");
                this.onPayFailure();
            } else if (str.equalsIgnoreCase("cancel")) {
                showToast("用户取消了支付");
                this.onPayFailure();
            }
        } else {
            // 钱包支付结果
            if (resultCode == RESULT_OK && requestCode == 34952) {
                if (data.getBooleanExtra("payResult", false)) {
                    onPaySuccess();
                } else {
                    onPayFailure();
                }
            }
        }

    }

    public void startWalletPay(String orderId, double payValue) {
        // Without a login it reports failure at once and never opens the wallet screen.
        if (!isLoggedIn()) {
            onPayFailure();
            return;
        }
        Intent i = new Intent(this, WalletPayActivity.class);
        i.putExtra("orderId", orderId);
        i.putExtra("payValue", payValue);
        startActivityForResult(i, 34952);
    }


    /**
     * Only the success and failure callbacks reach the subclass; onCallCarrierPay just shows a
     * toast.
     */
    public void startGameCenterPay(PayInfo payInfo) {
        GameCenterSDK.getInstance().doSinglePay(this, payInfo, new SinglePayCallback() {
            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean isCallCarrierSuc) {
                Toast toast = Toast.makeText(BasePayActivity.this, "onCallCarrierPay", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }

            @Override
            public void onSuccess(String resultMsg) {
                BasePayActivity.this.onPaySuccess();

            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                BasePayActivity.this.onPayFailure();
            }
        });

    }

    /**
     * Builds a game-center PayInfo from the trade number and callback URL the server returns.
     * payValue is used as given, while startVasPayByAmount converts a decimal string first.
     */
    public void startVasPay(final String orderId, final int payValue) {

        ApiClient.requestVasOrder(orderId, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onSuccess(int code, ApiResponse result) {
                dismissLoading();
                if (result == null) {
                    return;
                }
                JSONObject data = result.getData();
                // The id is computed as a number and then converted to text, because + on the long
                // and int runs before the string concatenation. For example, millis 5000 plus a
                // random 42 gives "5042".
                PayInfo payInfo = new PayInfo(System.currentTimeMillis() + new Random().nextInt(1000) + "",
                        "", payValue);
                payInfo.setAmount(payValue);

                String trade = data.optString("trade");
                payInfo.setOrder(trade);
                // The product name carries the app's orderId here, while startVasPayByAmount uses
                // the trade number.
                payInfo.setProductName("塔罗牌情感问答-VAS-" + orderId);
                payInfo.setUseCachedChannel(false);
                payInfo.setCallbackUrl(data.optString("cb"));
                startGameCenterPay(payInfo);

            }
        });
    }

    public void startVasPayByAmount(ApiResponse responseObj, String amount) {
        if(responseObj == null){
            return ;
        }

        try {
            // 金额单位转换为分
            int amountValue = (int) Math.round(Double.valueOf(amount) * 100);
            PayInfo payInfo = new PayInfo(System.currentTimeMillis()+new Random().nextInt(1000)+"",  "",
                    amountValue);
            payInfo.setAmount(amountValue);

            String trade = responseObj.getData().optString("trade");
            payInfo.setOrder(trade);
            payInfo.setProductName("塔罗牌情感问答-VAS-" + trade);
            payInfo.setUseCachedChannel(false);
            payInfo.setCallbackUrl(responseObj.getData().optString("cb"));

            this.startGameCenterPay(payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startWebPay(String orderId) {

        // Requests a web payment order with type 39 and opens its URL in WebBrowserActivity; the
        // outcome is not reported back through this class.
        ApiClient.requestWebPayOrder("", orderId, 39, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onSuccess(int code, ApiResponse result) {
                // The finishing check comes before dismissLoading, so a closing activity returns
                // without touching its dialog.
                if (isFinishing()) {
                    return;
                }

                dismissLoading();
                if (result == null) {
                    return;
                }
                JSONObject data = result.getData();

                if (!TextUtils.isEmpty(data.optString("url"))) {
                    Intent intent = new Intent();
                    intent.setClass(BasePayActivity.this, WebBrowserActivity.class);
                    intent.putExtra("url", data.optString("url"));
                    // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing for this
                    // activity, and FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the SkuDetails cached in the BillingRepository singleton and launches Google Play
     * billing with them; a null sku shows a retry toast. The purchase outcome is handled outside
     * this class.
     */
    public void startBillingPay() {
        com.android.billingclient.api.SkuDetails sku = BillingRepository.Companion.getInstance(MyApplication.getInstance()).getSkuDetails();
        if (sku == null) {
            Toast toast = Toast.makeText(this, "失败请重试!", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        BillingRepository.Companion.getInstance(MyApplication.getInstance()).launchBillingFlow(BasePayActivity.this, sku);
    }
}
