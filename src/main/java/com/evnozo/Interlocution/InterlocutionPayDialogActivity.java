/*
 * Runs one payment dialog in three modes, chosen by the "type" extra held in payScene: asking a
 * question (the default), paying an existing gift order, or buying a wallet product described by
 * the "paypal_*" extras. onCreate reads the extras, shapes the layout, loads the price grid or the
 * gift order, and loads a filtered list of pay types. Tapping a price tile writes price and
 * couponId into the activity. Tapping a pay row stores selectedPayType, then either starts a
 * recharge (wallet) or calls startPayment. startPayment may first post the question through
 * PostForumService, whose ApiResponse event returns postId and orderId before dispatchPayByType
 * routes to a payment method. Results come back through onResume, onActivityResult, string events
 * and the billing listener, and all of them end in onPaySuccess or onPayFailure, which finish with
 * a "payResult" extra.
 */
package com.evnozo.Interlocution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.OrderEntity;
import com.evnozo.Interlocution.api.PriceListResponse;
import com.evnozo.Interlocution.download.FileDownloader;
import com.evnozo.Interlocution.entity.EventChecker;
import com.evnozo.Interlocution.entity.ForumEntity;
import com.evnozo.Interlocution.entity.PriceItem;
import com.evnozo.Interlocution.entity.ShareContent;
import com.evnozo.Interlocution.MVP.PayPal.Model.DiamondProduct;
import com.evnozo.Interlocution.service.PostForumService;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.GroupJoinState;
import com.evnozo.Interlocution.utils.GooglePay.BillingRepository;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.ShareDispatcher;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BasePayActivity for the paying flag, the loading spinner, toasts and the individual
 * payment launchers such as startWechatH5Pay, startAlipay, startVasPay, startWebPay and
 * startBillingPay.
 */
public class InterlocutionPayDialogActivity extends BasePayActivity {

    /**
     * Computed once when the class loads, from the application's files directory, so
     * MyApplication.getInstance() must already be set by then; the downloaded share image is saved
     * under this folder.
     */
    private static final String sharePath = MyApplication.getInstance().getFilesDir().getPath()+ "/demoapp/share/";
    /**
     * Hidden until loadOrderStatus(false) fills it with a gift order's price text.
     */
    @BindView(R.id.rl_value)
    RelativeLayout rlValue;
    @BindView(R.id.tv_value)
    TextView tvValue;
    @BindView(R.id.root_layout)
    LinearLayout rootLayout;

    @BindView(R.id.ll_bg)
    LinearLayout llBg;

    @BindView(R.id.tv_title_choose)
    TextView tvTitleChoose;
    @BindView(R.id.ll_paypal_value)
    LinearLayout llPaypalValue;
    @BindView(R.id.ll_paypal_icon)
    LinearLayout llPaypalIcon;


    @BindView(R.id.gridPrice)
    GridView gridPrice;

    @BindView(R.id.tv_tips_paypal)
    TextView tvTipsPaypal;
    @BindView(R.id.tv_cent_paypal)
    TextView tvCentPaypal;
    @BindView(R.id.iv_paypal)
    ImageView ivPaypal;

    @BindView(R.id.tv_num_paypal)
    TextView tvNumPaypal;
    @BindView(R.id.tv_num_paypal_temp)
    TextView tvNumPaypalTemp;


    @BindView(R.id.close)
    ImageView ivClose;

    @BindView(R.id.action)
    Button btnAction;

    @BindView(R.id.list_pay)
    MyListView listPay;

    @BindView(R.id.tv_explain)
    TextView tvExplain;

    @BindView(R.id.pay_title)
    RelativeLayout payTitle;


    public final int requestCode = 1;

    /**
     * Built only once, by the first successful loadPayTypes; the price grid calls
     * notifyDataSetChanged on it so the balance row is rebound against the newly chosen price.
     */
    private PayItemAdapter adapter;
    /**
     * Created on first use in showSuccessDialog and reused after that, so its listener is attached
     * only once.
     */
    private Dialog askDialog;

    /**
     * Defaults to true when the extra is absent; it is forwarded to PostForumService, and the
     * wallet layout is used only when it is false.
     */
    private boolean fromTarot;

    /**
     * Filled by the posting service's "updatepost" event and passed to the question detail screen.
     */
    private String postId;
    /**
     * Comes from the intent in the gift scene, from the "updatepost" event in the ask flow, or
     * from the recharge response in the wallet flow; whether it is empty decides if startPayment
     * can pay directly or must post first.
     */
    private String orderId;

    private ForumEntity forum;

    /**
     * Taken from the "r" extra and handed on unchanged to the question detail screen.
     */
    private String source;

    /**
     * Taken from the price config response; after a successful question it is opened as a link by
     * openWeChatGroup.
     */
    private String priceNotice;

    /**
     * Copied from the selected price tile; a non-empty value switches the dialog to the single
     * action button instead of the pay list.
     */
    private String couponId;

    /**
     * Set when a price tile is tapped and cleared on every ApiResponse event; while it is true,
     * startPayment ignores an existing orderId and posts the question again, so the newly picked
     * price reaches the server.
     */
    private boolean payInProgress;

    /**
     * Held in whole currency units; startPayment and the type-38 path multiply it by 100 before
     * sending it.
     */
    private double price;
    /**
     * Holds "gift", "wallet", or anything else (including null) for the question flow; most
     * branches in this class test it.
     */
    private String payScene;
    private final String giftScene = "gift";

    /**
     * Set after the share sheet is dispatched; onResume reads it on the way back and turns the
     * share into a free (type 1) payment.
     */
    private boolean shareDone = false;
    private String paypalType = "";
    private int paypalNum = 0;
    private double paypalCent = 0.0;
    private double paypalValue = 0;//金额
    private String paypalTips = "";
    private String paypalIcon = "";
    private String paypalSku = "";
    /**
     * The first close or back asks for confirmation; any later one finishes at once.
     */
    private boolean firstExit = true;

    /**
     * Receives results from PostForumService and other posters on the default EventBus; it ignores
     * them once finishing, and otherwise clears payInProgress before branching on the event name.
     */
    @Subscribe
    public void onEvent(ApiResponse resp) {
        dismissLoading();
        if (isFinishing()) {
            return;
        }
        payInProgress = false;
        if (EventChecker.matches(resp, "updatepost")) {
            postId = resp.getString("postId");
            orderId = resp.getString("orderId");
            // The posting service reports back here with the new post and order ids; payment then
            // goes ahead with whatever type selectedPayType holds.
            dispatchPayByType();
        } else if (EventChecker.matches(resp, "UPDATEPOST_FAIL")) {
            // Retrying calls startPayment again, which re-posts the question because orderId is
            // still empty.
            DialogUtils.showTitledConfirmDialog(this, "提示", "发帖失败，是否重新提交?", "重新提交", v -> startPayment(), "取消", null);
        } else if (EventChecker.matches(resp, "WEIXIN_ERR_OK")) {
            // Treated like a completed share: the free type 1 is chosen, and startPayment either
            // dispatches on the existing order or posts first.
            selectedPayType = 1;
            startPayment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests portrait on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.dialog_forum_pay);
        ButterKnife.bind(this);
        // register throws if this object is already registered, so failures are swallowed rather
        // than crashing onCreate.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
        // The order matters: setupViews and loadData both read payScene and fromTarot, which
        // readIntentExtras sets.
        readIntentExtras();
        setupViews();
        loadData();
        // The "paypal" observer is always registered; the billing observers are added only when
        // filterPayTypes keeps pay type 40.
        registerPaypalCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the share sheet counts as using the free coupon, so payment starts with
        // type 1 and the paying check below is skipped.
        if (shareDone) {
            shareDone = false;
            selectedPayType = 1;
            startPayment();
            return;
        }
        // paying is set before leaving the app for an outside payment. Returning clears it and
        // checks the order (in the wallet scene the top-up's) on the server.
        if (paying) {
            paying = false;
            if (TextUtils.isEmpty(orderId)) {
                return;
            }
            // Passing true makes the order lookup decide success or failure instead of just
            // showing the price.
            loadOrderStatus(true);
        }
    }

    /**
     * Missing string extras become "" so later equals calls need no null check; missing numbers
     * become 0, and fromTarot becomes true.
     */
    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        payScene = getIntent().getStringExtra("type");
        // The gift scene arrives with its order already created; the other scenes obtain an order
        // id later.
        if (!TextUtils.isEmpty(payScene) && payScene.equals(giftScene)) {
            orderId = getIntent().getStringExtra("orderId");
        }
        fromTarot = getIntent().getBooleanExtra("fromTarot", true);
        forum = (ForumEntity) getIntent().getSerializableExtra("ForumEntity");
        if (getIntent() != null && getIntent().getStringExtra("r") != null) {
            source = getIntent().getStringExtra("r");
        }

        paypalValue = getIntent().getDoubleExtra("paypal_value", 0);
        paypalNum = getIntent().getIntExtra("paypal_num", 0);
        paypalCent = getIntent().getDoubleExtra("paypal_cent", 0);
        paypalType = getIntent().getStringExtra("paypal");
        if (paypalType == null) {
            paypalType = "";
        }
        paypalTips = getIntent().getStringExtra("paypal_tips");
        if (paypalTips == null) {
            paypalTips = "";
        }
        paypalIcon = getIntent().getStringExtra("paypal_icon");
        if (paypalIcon == null) {
            paypalIcon = "";
        }
        paypalSku = getIntent().getStringExtra("paypal_sku");
        if (paypalSku == null) {
            paypalSku = "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the spinner whenever the screen leaves the foreground, for example when an
        // outside payment app or the share sheet opens.
        dismissLoading();
    }

    private void registerPaypalCallback() {
        // "paypal_success" and "paypal_fail" end the dialog through the shared success and failure
        // paths; any other value is ignored.
        LiveEventBusUtils.observeStringEvent("paypal", this, s -> {
            if (s == null) {
                return null;
            }
            if (s.equals("paypal_success")) {
                onPaySuccess();
            } else if (s.equals("paypal_fail")) {
                Toast.makeText(this, "购买失败。", Toast.LENGTH_SHORT).show();
                onPayFailure();
            }
            return null;
        });
    }

    /**
     * Added only from filterPayTypes when type 40 is offered. "google_query_success" follows the
     * product query started in launchGoogleBilling and opens the purchase flow through
     * startBillingPay; the two failure strings only clear the spinner and show a toast.
     */
    private void registerGooglePayCallbacks() {
        LiveEventBusUtils.observeStringEvent("google_pay", this, s -> {
            if (!TextUtils.isEmpty(s) && s.equals("BILLING_UNAVAILABLE")) {
                if (!isFinishing()) {
                    runOnUiThread(() -> {
                        dismissLoading();
                        Toast.makeText(this, "充值失败：" + "BILLING_UNAVAILABLE", Toast.LENGTH_SHORT).show();
                    });
                }
            } else if (!TextUtils.isEmpty(s) && s.equals("google_query_fail")) {
                if (!isFinishing()) {
                    runOnUiThread(() -> {
                        dismissLoading();
                        Toast.makeText(this, "查询商品失败请重试", Toast.LENGTH_SHORT).show();
                    });
                }
            } else if (!TextUtils.isEmpty(s) && s.equals("google_query_success")) {
                if (!isFinishing()) {
                    runOnUiThread(() -> dismissLoading());
                    startBillingPay();
                }
            }
            return null;
        });

        // Consume and flow failures both show a tip dialog with the sent message, or a default
        // contact hint when the message is empty; the dialog stays open.
        LiveEventBusUtils.observeStringEvent("google_consume_fail", this, s -> {
            DialogUtils.showTipDialog(this, "出了点小问题", TextUtils.isEmpty(s) ? "多次出现请联系\"塔罗小秘\"" : s);
            return null;
        });

        LiveEventBusUtils.observeStringEvent("google_flow_fail", this, s -> {
            DialogUtils.showTipDialog(this, "出了点小问题", TextUtils.isEmpty(s) ? "多次出现请联系\"塔罗小秘\"" : s);
            return null;
        });
    }

    private void setupViews() {
        tvExplain.setText(Html.fromHtml(HtmlFormatter.format("<font color='#ff3939'>*</font>48小时未获得解答自动退款（不包含提问券）")));
        // Gift and wallet dialogs close at once with a false result; the question flow asks for
        // confirmation first.
        ivClose.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(payScene) && (payScene.equals(giftScene) || payScene.equals("wallet"))) {
                finishWithResult(false);
            } else {
                confirmGiveUp();
            }
        });
        // The same flag is read again on each click, so the button shares or pays according to the
        // state at click time rather than at setup.
        String actionText = GroupJoinState.getInstance(this).isShareRequired() ? "分享到微信群即可使用" : "确定使用";
        btnAction.setText(actionText);
        btnAction.setOnClickListener(v -> {
            if (GroupJoinState.getInstance(InterlocutionPayDialogActivity.this).isShareRequired()) {
                shareToWeChat();
            } else {
                selectedPayType = 1;
                startPayment();
            }
        });
        // A gift order already has its price, so the price grid, explanation and action button are
        // hidden.
        if (!TextUtils.isEmpty(payScene) && payScene.equals(giftScene)) {
            tvExplain.setVisibility(View.GONE);
            btnAction.setVisibility(View.GONE);
            gridPrice.setVisibility(View.GONE);
            tvTitleChoose.setText("支付");
        }

        // The wallet layout is used only when the caller passed fromTarot as false.
        if (!fromTarot && "wallet".equals(payScene)) {
            showWalletView();
        }
    }


    /**
     * Replaces the question UI with a product card built from the paypal_* extras; for example
     * paypalNum 5 shows "x5". tvNumPaypalTemp gets the same text but stays INVISIBLE, so it still
     * occupies its layout space.
     */
    private void showWalletView() {
        tvTitleChoose.setText("-购买-");
        tvTitleChoose.setTextColor(ContextCompat.getColor(this, R.color.white));

        try {
            LinearLayout.LayoutParams titleChooseParams = (LinearLayout.LayoutParams) tvTitleChoose.getLayoutParams();
            // A negative top margin pulls the title upward; the cast sits in a try because the
            // parent's LayoutParams type is decided by the layout file.
            titleChooseParams.topMargin = DensityUtils.dp2px(this, -20);
            tvTitleChoose.setLayoutParams(titleChooseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rlValue.setVisibility(View.GONE);
        gridPrice.setVisibility(View.GONE);
        payTitle.setVisibility(View.GONE);
        btnAction.setVisibility(View.GONE);
        tvExplain.setVisibility(View.GONE);

        llBg.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_wallet_paypal));
        llPaypalValue.setVisibility(View.VISIBLE);
        llPaypalIcon.setVisibility(View.VISIBLE);

        tvNumPaypal.setVisibility(View.VISIBLE);
        String numText = "x" + paypalNum;
        tvNumPaypal.setText(numText);
        tvNumPaypalTemp.setText(numText);
        tvNumPaypalTemp.setVisibility(View.INVISIBLE);

        tvTipsPaypal.setVisibility(View.VISIBLE);
        tvTipsPaypal.setText(paypalTips);

        tvCentPaypal.setVisibility(View.VISIBLE);
        tvCentPaypal.setText(DensityUtils.formatNumber(paypalCent));

        ivPaypal.setVisibility(View.VISIBLE);

        Glide.with(this).load(paypalIcon).asBitmap().fitCenter().dontAnimate().into(ivPaypal);

    }

    /**
     * With payResult true it verifies an order after an outside payment: a status above 4 (for
     * example 5) counts as paid, while 4 or lower counts as failed. With false it only shows a
     * gift order's price. A null response or any error ends in onPayFailure in both modes, and a
     * null orderId makes no request.
     */
    private void loadOrderStatus(final boolean payResult) {
        if (orderId == null) {
            return;
        }
        ApiClient.getOrderDetail(orderId, 0, new ApiCallback<OrderEntity>() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showLoading();
            }

            @Override
            public void onSuccess(int code, OrderEntity rs) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (rs == null) {
                    onPayFailure();
                    return;
                }
                if (payResult) {
                    if (rs.getStatus() > 4) {
                        onPaySuccess();
                        return;
                    }
                    onPayFailure();
                } else {
                    rlValue.setVisibility(View.VISIBLE);
                    tvValue.setText(rs.getPriceText());
                    // This price is what wallet pay and the balance row use in the gift scene,
                    // since that scene has no price grid.
                    price = rs.getPrice();
                }
            }

            @Override
            public void onError(ApiException e) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                onPayFailure();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Shows the spinner and builds the share content; the image is downloaded before sharing, and
     * the spinner remains until onPause or a download error clears it.
     */
    private void shareToWeChat() {
        showLoading();
        ShareContent entity = new ShareContent();
        entity.setMiniProgramPath("/pages/index/index"); // 微信小程序页面
        entity.setMiniProgramId("YOUR_MINI_PROGRAM_ID");
        entity.setTitle("送你一张免费问答券");//微信title
        entity.setWebpageUrl("https://m.demoapp.example/");
        entity.setImageUrl("https://static.demoapp.example/uploads/QA_mp/shareImageUrl.png"); //分享图片
        shareWithImage(entity);
    }

    /**
     * The file name is "t" plus the URL's hashCode, so the same URL always maps to the same file.
     * If the file is missing after the download, the remote URL is shared instead. shareDone is
     * set only after sharing starts, so a failed download never triggers a free payment.
     */
    private void shareWithImage(final ShareContent shareContent) {
        FileDownloader downloader = new FileDownloader(shareContent.getImageUrl(), sharePath,
                "t" + shareContent.getImageUrl().hashCode()+".jpg",
                new FileDownloader.DownloadCallback() {
                    @Override
                    public void onComplete(File file) {
                        if (file.exists()) {
                            shareContent.setImageUrl(file.getAbsolutePath());
                        }
                        new ShareDispatcher().share(shareContent, InterlocutionPayDialogActivity.this, true);
                        shareDone = true;
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onProgress(long count, long total) {

                    }

                    @Override
                    public void onError(ApiException e) {
                        dismissLoading();
                        showToast(e.getMessage());
                    }
                });
        downloader.execute();
    }

    /**
     * The gift scene loads its order, the wallet scene loads no prices, and every other scene
     * loads the price grid; pay types are always loaded.
     */
    private void loadData() {
        if (!TextUtils.isEmpty(payScene) && payScene.equals(giftScene)) {
            loadOrderStatus(false);
        } else if (payScene == null || !payScene.equals("wallet")) {
            loadPriceList();
        }

        loadPayTypes();
    }

    /**
     * With an order and no new price selection, it pays directly. Otherwise it posts the question
     * with price times 100 and any coupon, for example 19.0 becomes "1900.0", and waits for the
     * "updatepost" event in onEvent.
     */
    private void startPayment() {
        shareDone = false;
        if (!TextUtils.isEmpty(orderId) && !payInProgress) {
            dispatchPayByType();
            return;
        }
        showLoading();
        if (forum != null) {
            forum.setPrice(String.valueOf(price * 100));
            if (couponId != null) {
                forum.setCouponId(couponId);
            }
            Intent intent = new Intent(this, PostForumService.class);
            intent.putExtra("fromTarot", fromTarot);
            intent.putExtra("ForumEntity", forum);
            startService(intent);
            return;
        }

    }

    /**
     * Lists with fewer than three items get exactly one extra empty PriceItem at the next index
     * (for example 2 items become 3), so the list is never empty when the grid is shown.
     */
    private void loadPriceList() {
        ApiClient.getPriceConfig(payScene, new ApiCallback<PriceListResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int code, PriceListResponse message) {
                dismissLoading();
                if (isFinishing() || message == null) {
                    return;
                }
                rootLayout.setVisibility(View.VISIBLE);
                priceNotice = message.getNotice();
                if (message.getItems().size() < 3) {
                    PriceItem item = new PriceItem();
                    item.setIndex(message.getItems().size());
                    message.getItems().add(item);
                }
                if (message.getItems().size() > 0) {
                    gridPrice.setVisibility(View.VISIBLE);
                    gridPrice.setAdapter(new PriceGridAdapter(message));
                }
            }


            @Override
            public void onError(ApiException ex) {
                dismissLoading();
            }
        });
    }


    /**
     * Asks for "ask" pay types in the question flow and for the scene name otherwise. A later
     * call, such as a retry from the repost dialog, reuses the first adapter. On error it shows a
     * toast and offers a retry that calls this method again.
     */
    private void loadPayTypes() {
        if (isFinishing()) {
            return;
        }
        String itemId;
        if (payScene == null || (!payScene.equals(giftScene) && !payScene.equals("wallet"))) {
            itemId = "ask";
        } else {
            itemId = payScene;
        }
        ApiClient.getPayTypes(itemId, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ApiResponse message) {
                if (isFinishing() || message == null) {
                    return;
                }
                rootLayout.setVisibility(View.VISIBLE);
                if (adapter == null) {
                    JSONArray dataArray = message.getData().optJSONArray("items");
                    JSONArray newDataArray = new JSONArray();
                    filterPayTypes(dataArray, newDataArray);
                    adapter = new PayItemAdapter(newDataArray);
                }
                listPay.setAdapter(adapter);
            }

            @Override
            public void onError(ApiException ex) {
                showToast(ex.getMessage());
                showRepostDialog(ex.getMessage());
            }
        });
    }
    /**
     * 0 until a pay row is tapped, which makes dispatchPayByType do nothing; 1 stands for the free
     * coupon path. The price grid also reads it to hide the pay title for type 38.
     */
    private int selectedPayType;

    /**
     * Copies into dst only objects whose payType is on the allow list, keeping the server's order
     * and skipping non-object entries. Type 40 is allowed only in the wallet scene and type 28
     * only outside it.
     */
    private void filterPayTypes(JSONArray src, JSONArray dst) {
        List<Integer> payTypes = new ArrayList<>();
        payTypes.add(9);    //wechat
        payTypes.add(12);   //alipay
        payTypes.add(38);
        payTypes.add(39);
        if ("wallet".equals(payScene)) {
            payTypes.add(40);   //google play
        } else {
            payTypes.add(28);
        }
        if (src != null) {
            for (int i = 0; i < src.length(); i++) {
                JSONObject jsonObject = src.optJSONObject(i);
                if (jsonObject != null) {
                    int pt = jsonObject.optInt("payType");
                    if (payTypes.contains(pt)) {
                        dst.put(jsonObject);
                        if (pt == 40) {
                            registerGooglePayCallbacks();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the product id from the extras, turns auto-consume off and starts a product query; the
     * result comes back as a "google_pay" event. Exceptions are only printed, and the spinner then
     * waits for such an event.
     */
    private void launchGoogleBilling() {
        if (!isFinishing()) {
            showLoading();
        }
        try {
            BillingRepository.Companion.getInstance(MyApplication.getInstance()).setSkuIds(this.paypalSku);
            BillingRepository.Companion.getInstance(MyApplication.getInstance()).setAutoConsume(false);
            BillingRepository.Companion.getInstance(MyApplication.getInstance()).queryProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry asks the billing repository to try again; cancel ends the dialog with a failed result.
     */
    private void showBillingRetryDialog() {
        String msg = "出了点问题，是否重试？多次出现请联系\"塔罗小秘\"";
        DialogUtils.showConfirmDialog(this, msg, "重试", v -> {
            BillingRepository.Companion.getInstance(MyApplication.getInstance()).retry();
        }, "取消", v -> onPayFailure());
    }

    /**
     * A null message falls back to the resubmit prompt; resubmitting reloads the pay types and
     * nothing else.
     */
    private void showRepostDialog(String msg) {
        if (msg == null) {
            msg = "发帖失败，是否重新提交?";
        }
        DialogUtils.showTitledConfirmDialog(this, "提示", msg, "重新提交", v -> loadPayTypes(), "取消", null);
    }


    /**
     * Hides the dialog body while the confirmation shows; choosing to continue shows it again, and
     * choosing to give up finishes without setting a result.
     */
    private void confirmGiveUp() {
        rootLayout.setVisibility(View.GONE);
        if (!firstExit) {
            finish();
            return;
        }
        firstExit = false;
        String title = HtmlFormatter.format("提示");
        String msg = HtmlFormatter.format("您与答案只有一步之遥，真的要放弃吗?");
        String positiveBtn = HtmlFormatter.format("想知道答案");
        String negativeBtn = HtmlFormatter.format("放弃");
        DialogUtils.showTitledConfirmDialog(this, title, msg, positiveBtn, v -> {
            rootLayout.setVisibility(View.VISIBLE);
        }, negativeBtn, v -> {
            InterlocutionPayDialogActivity.this.finish();
        });
    }

    /**
     * The wallet scene keeps default key handling. In the gift scene only Back is routed to
     * confirmGiveUp; every other scene routes any key there and consumes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!TextUtils.isEmpty(payScene) && payScene.equals("wallet")) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || TextUtils.isEmpty(payScene) || !payScene.equals(giftScene)) {
            confirmGiveUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears paying so a later onResume does not re-check the order. Gift and wallet return true
     * to the caller, while the question flow shows the success dialog first.
     */
    @Override
    public void onPaySuccess() {
        if (isFinishing()) {
            return;
        }
        paying = false;

        if (!TextUtils.isEmpty(payScene) && payScene.equals(giftScene)) {
            finishWithResult(true);
        } else if (!TextUtils.isEmpty(payScene) && payScene.equals("wallet")) {
            finishWithResult(true);
        } else {
            showSuccessDialog();
        }
    }

    /**
     * Does nothing when the price config carried no notice.
     */
    private void openWeChatGroup() {
        if (TextUtils.isEmpty(priceNotice)) {
            return;
        }
        DensityUtils.openLink(this, priceNotice);
    }

    /**
     * Every failure path ends here and returns false to the caller.
     */
    @Override
    public void onPayFailure() {
        finishWithResult(false);
    }

    /**
     * A full-screen translucent dialog dimmed to 0.7 that ignores outside touches, so the OK
     * button is the only exit into the question detail screen.
     */
    private void showSuccessDialog() {
        rootLayout.setVisibility(View.GONE);
        if (askDialog == null) {
            askDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            android.view.WindowManager.LayoutParams wl = askDialog.getWindow().getAttributes();
            wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.x = 0;
            wl.y = 0;
            wl.gravity = Gravity.CENTER;
            wl.dimAmount = 0.7f;
            askDialog.getWindow().setAttributes(wl);
            askDialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            askDialog.setContentView(R.layout.dialog_ask_sussess);
            askDialog.setCanceledOnTouchOutside(false);

            askDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askDialog.dismiss();
                    goToQuestionDetail();
                }
            });
        }

        if (!askDialog.isShowing()) {
            askDialog.show();
        }
    }

    /**
     * Opens the new question using postId from the posting service, then opens the notice link and
     * returns true.
     */
    private void goToQuestionDetail() {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("from", "pay");
        intent.putExtra("r", source);
        startActivity(intent);
        openWeChatGroup();
        finishWithResult(true);
    }

    /**
     * Launched with request code 3; its payResult is read back in onActivityResult.
     */
    public void startWalletPay() {
        if (PrefUtils.getUserId().equals("-1")) {
            showToast("信息获取失败，请重启APP");
        }
        Intent intent = new Intent(this, WalletPayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("payValue", price);
        startActivityForResult(intent, 3);
    }

    /**
     * Outside the wallet scene an empty orderId means posting failed, so the dialog closes without
     * a result. An unknown type, including 0, does nothing.
     */
    private void dispatchPayByType() {
        if (TextUtils.isEmpty(orderId) && !"wallet".equals(payScene)) {
            showToast("提问失败");
            finish();
            return;
        }
        switch (selectedPayType) {
            case 1: // 免费问答
                onPaySuccess();
                break;
            case 9: // 微信支付
                startWechatH5Pay(orderId);
                break;
            case 12:
                startAlipay(orderId);
                break;
            case 28: // 钱包支付
                rootLayout.setVisibility(View.GONE);
                startWalletPay();
                break;
            // Rounding instead of casting keeps floating-point error from losing a cent: 0.29 *
            // 100 is 28.999999999999996, which rounds to 29, whereas a cast would give 28.
            case 38:
                // amount in cents
                startVasPay(orderId, (int) Math.round(price * 100));
                break;
            case 39:
                startWebPay(orderId);
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from EventBus and closes the billing connections; exceptions, such as
     * unregistering an object that was never registered, are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
            BillingRepository.Companion.getInstance(MyApplication.getInstance()).endDataSourceConnections();
        } catch (Exception ee) {
        }
    }

    /**
     * The result code is always RESULT_OK, and the outcome travels in the boolean "payResult".
     */
    private void finishWithResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("payResult", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 2 continues straight into wallet pay, whatever its
        // resultCode.
        if (requestCode == 2) {
            rootLayout.setVisibility(View.GONE);
            startWalletPay();
        }

        if (resultCode == RESULT_OK &&
                requestCode == 3) {
            // Request 3 is the wallet pay screen started by startWalletPay; its boolean decides
            // success or failure.
            boolean result = data.getBooleanExtra("payResult", false);
            if (result) {
                onPaySuccess();
            } else {
                onPayFailure();
            }
        }
    }


    /**
     * Lists the filtered pay types as JSON objects; a null array leaves it empty.
     */
    class PayItemAdapter extends BaseAdapter {

        private JSONArray items = new JSONArray();

        public PayItemAdapter(JSONArray items) {
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int i) {
            return items.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row for every bind, so each refresh also reads the current price
            // and paypalType.
            View itemView = getLayoutInflater().inflate(R.layout.pay_item_fragment, null);
            JSONObject obj = items.optJSONObject(i);
            RelativeLayout rlContainer = itemView.findViewById(R.id.rl_container);
            TextView title = itemView.findViewById(R.id.title);
            TextView subTitle = itemView.findViewById(R.id.subTitle);
            ImageView img = itemView.findViewById(R.id.img);
            ImageView check = itemView.findViewById(R.id.check);
            ImageView lineLong = itemView.findViewById(R.id.line_long);
            LinearLayout icons = itemView.findViewById(R.id.icons);
            RelativeLayout llMid = itemView.findViewById(R.id.ll_mid);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            imgParams.leftMargin = 0;
            img.setLayoutParams(imgParams);

            check.setVisibility(View.GONE);
            lineLong.setVisibility(View.VISIBLE);
            title.setText(HtmlFormatter.format(obj.optString("name")));
            title.setTextColor(ContextCompat.getColor(InterlocutionPayDialogActivity.this, R.color.dark_light));
            // The wallet row's amount is in cents: 1550 becomes 15.5, and against a price of 19 it
            // shows the insufficient-balance text "¥15.5". Diamond mode floors the value to 15
            // with a diamond symbol.
            if (obj.optInt("payType") == 28) {
                double amount = obj.optDouble("amount") / 100;
                if (amount >= price) {
                    subTitle.setText(HtmlFormatter.format("余额：¥" + amount));
                    if (DensityUtils.isDiamondMode()) {
                        subTitle.setText(HtmlFormatter.format("余额：\uD83D\uDC8E" + (int) Math.floor(amount)));
                    }
                } else {
                    subTitle.setText(HtmlFormatter.format("余额不足：¥" + amount));
                    if (DensityUtils.isDiamondMode()) {
                        subTitle.setText(HtmlFormatter.format("余额不足：\uD83D\uDC8E" + (int) Math.floor(amount)));
                    }
                }
            } else {
                subTitle.setText("");
            }
            subTitle.setTextColor(ContextCompat.getColor(InterlocutionPayDialogActivity.this, R.color.dark_light));
            Glide.with(InterlocutionPayDialogActivity.this).load(obj.optString("icon")).centerCrop().dontAnimate().into(img);
            // Each row's listener keeps that row's JSON object, so a click knows its own payType.
            itemView.setOnClickListener(new PayItemClickListener(price, obj));

            if (paypalType != null && paypalType.equals("paypal")) {
                title.setTextColor(ContextCompat.getColor(InterlocutionPayDialogActivity.this, R.color.dark_light));
                rlContainer.setBackgroundColor(ContextCompat.getColor(InterlocutionPayDialogActivity.this, R.color.white));
            }
            // In the wallet scene the icon shrinks to 20dp with 5dp vertical margins, the row gets
            // a white rounded background, the divider is hidden and the middle block is centered.
            if ("wallet".equals(payScene)) {
                imgParams.height = DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 20);
                imgParams.width = DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 20);
                imgParams.topMargin = DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 5);
                imgParams.bottomMargin = DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 5);
                img.setLayoutParams(imgParams);
                title.setTextColor(ContextCompat.getColor(InterlocutionPayDialogActivity.this, R.color.dark_light));
                rlContainer.setBackgroundColor(ContextCompat.getColor(InterlocutionPayDialogActivity.this, R.color.white));
                rlContainer.setBackgroundResource(R.drawable.shape_circle_white);
                lineLong.setVisibility(View.GONE);
                try {
                    RelativeLayout.LayoutParams midParams = (RelativeLayout.LayoutParams) llMid.getLayoutParams();
                    midParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return itemView;
        }

    }

    /**
     * Reads only the row's JSON when clicked.
     */
    class PayItemClickListener implements View.OnClickListener {
        private JSONObject item;

        public PayItemClickListener(double price, JSONObject obj) {
            item = obj;
        }

        @Override
        public void onClick(View view) {
            // Storing the type first matters: both payment paths below read selectedPayType.
            selectedPayType = item.optInt("payType");
            // The wallet scene buys the product amount from the extras, passed as text (6.0
            // becomes "6.0"); the other scenes go through startPayment.
            if ("wallet".equals(payScene)) {
                InterlocutionPayDialogActivity.this.startPurchase("" + paypalValue);
                return;
            }
            startPayment();
        }
    }

    /**
     * Shows up to three price tiles from the config; tile selection is kept inside the
     * PriceListResponse.
     */
    class PriceGridAdapter extends BaseAdapter {

        private PriceListResponse priceList;

        public PriceGridAdapter(PriceListResponse plist) {
            this.priceList = plist;
        }

        @Override
        public int getCount() {
            // Caps the count at three even when the server sends more items.
            return priceList.getItems().size() <= 3 ? priceList.getItems().size() : 3;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled view when the grid passes one in.
            if (view == null) {
                view = View.inflate(InterlocutionPayDialogActivity.this, R.layout.grid_price_config, null);
            }
            RelativeLayout rlContainer = view.findViewById(R.id.rl_container);
            TextView tvPrice = view.findViewById(R.id.tv_price);
            TextView tvExplain = view.findViewById(R.id.tv_explain);
            ImageView ivRecomm = view.findViewById(R.id.iv_recomm);
            final PriceItem item = priceList.getItems().get(i);

            ivRecomm.setVisibility(item.isRecommended() ? View.VISIBLE : View.GONE);
            rlContainer.setBackgroundResource(item.isSelected() ? R.drawable.shape_sku_select : R.drawable.border_log_border);
            // Binding the selected tile is what copies its price and coupon into the activity. The
            // visibility changes are posted to the main looper so they run after the current grid
            // pass. A coupon shows the action button instead of the pay list, and the pay adapter
            // is then refreshed against the new price.
            if (item.isSelected()) {
                price = item.getPrice();
                couponId = item.getCouponId();
                new Handler().post(() -> {
                    if (!TextUtils.isEmpty(item.getCouponId())) {
                        btnAction.setVisibility(View.VISIBLE);
                        listPay.setVisibility(View.GONE);
                        payTitle.setVisibility(View.GONE);
                    } else {
                        btnAction.setVisibility(View.GONE);
                        listPay.setVisibility(View.VISIBLE);
                        payTitle.setVisibility(View.VISIBLE);
                        if (selectedPayType == 38) {
                            payTitle.setVisibility(View.GONE);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            tvExplain.setText(HtmlFormatter.format(item.getExplain()));
            tvExplain.setVisibility(TextUtils.isEmpty(item.getExplain()) ? View.GONE : View.VISIBLE);
            // A tile with no coupon and price 0 reads "custom reward", a coupon tile reads "free
            // coupon", and the rest show the price, prefixed with ¥ except for the paypal type.
            if (TextUtils.isEmpty(item.getCouponId()) && item.getPrice() == 0) {
                tvPrice.setText(Html.fromHtml("自定义<br/>赏金"));
            } else if (!TextUtils.isEmpty(item.getCouponId())) {
                tvPrice.setText(Html.fromHtml("免费<br/>提问券"));
            } else {
                tvPrice.setText(Html.fromHtml("¥<big><big>" + item.getPrice() + "</big></big>"));

                if (paypalType != null && paypalType.equals("paypal")) {
                    tvPrice.setText(Html.fromHtml("<big><big>" + item.getPrice() + "</big></big>"));
                }
            }
            // Custom-reward tiles only show a "coming soon" toast. Other tiles mark payInProgress,
            // so the next payment re-posts with this price, then select the tile and redraw the
            // grid.
            rlContainer.setOnClickListener(v -> {
                if (TextUtils.isEmpty(item.getCouponId()) && item.getPrice() == 0) {
                    showToast("即将上线，敬请期待");
                    return;
                }
                payInProgress = true;
                priceList.select(item);
                notifyDataSetChanged();
            });

            // The paypal type adds a 10dp diamond icon to the right of the price, 2dp away.
            if (paypalType != null && paypalType.equals("paypal")) {
                Drawable drawable = ContextCompat.getDrawable(InterlocutionPayDialogActivity.this, R.drawable.icon_diamond); //生成一个Drawable对象
                drawable.setBounds(0, 0, DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 10), DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 10)); //设置图片的范围
                tvPrice.setCompoundDrawables(null, null, drawable, null);
                tvPrice.setCompoundDrawablePadding(DensityUtils.dp2px(InterlocutionPayDialogActivity.this, 2));
            }

            return view;
        }
    }

    /**
     * Does nothing unless context and product are non-null, and starts the dialog only when
     * requestCode is positive. Empty type or source extras are left out, so the dialog falls back
     * to the question flow and a null source.
     */
    static public void startWithProduct(final Activity context, final String type, final boolean fromTarot, final String source, final int requestCode, DiamondProduct product) {
        if (context == null || product == null) {
            return;
        }
        Intent intent = new Intent(context, InterlocutionPayDialogActivity.class);
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type);
        }
        intent.putExtra("fromTarot", fromTarot);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("r", source);
        }
        intent.putExtra("paypal_value", product.getPrice());
        intent.putExtra("paypal_num", product.getQuantity());
        intent.putExtra("paypal_cent", product.getDollarPrice());
        intent.putExtra("paypal_tips", product.getTips());
        intent.putExtra("paypal_icon", product.getImageUrl());
        intent.putExtra("paypal_sku", product.getProductId());
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The billing listener is installed before branching, so a purchase outcome reaches
     * onPaySuccess or the retry dialog on the UI thread. Type 40 goes to billing. The other types
     * create a recharge, store its order id, and open the matching payment. Type 9 sets paying so
     * onResume checks the order on return.
     */
    public void startPurchase(String amount) {
        // WeChat (9) is sent to the recharge request as 100; selectedPayType itself stays 9 for the
        // switch below.
        int payType = selectedPayType;
        if (payType == 9) {
            payType = 100;
        }
        BillingRepository.Companion.getInstance(MyApplication.getInstance()).setPurchaseListener(new BillingRepository.PurchaseListener() {
            @Override
            public void onPurchaseConfirmed(String originalJson) {
                runOnUiThread(() -> InterlocutionPayDialogActivity.this.onPaySuccess());
            }

            @Override
            public void onPurchaseFailed(String originalJson, String token) {
                runOnUiThread(() -> InterlocutionPayDialogActivity.this.showBillingRetryDialog());
            }
        });
        if (selectedPayType == 40) {
            launchGoogleBilling();
            return;
        }
        ApiClient.createRecharge("", amount, payType, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                InterlocutionPayDialogActivity.this.showLoading();
            }

            @Override
            public void onSuccess(int code, ApiResponse rs) {
                InterlocutionPayDialogActivity.this.dismissLoading();
                orderId = rs.getString("order_id");
                switch (selectedPayType) {
                    case 9:
                        paying = true;
                        openWeixinScheme(rs.getString("url"));
                        break;
                    case 12:
                        payWithParam(rs);
                        break;
                    case 38:
                        startVasPayByAmount(rs, amount);
                        break;
                    case 39:
                        openWebPage(rs);
                        break;
                }
            }

            @Override
            public void onError(ApiException e) {
                InterlocutionPayDialogActivity.this.dismissLoading();
                InterlocutionPayDialogActivity.this.showToast(e.getMessage());
            }
        });
    }

    /**
     * Opens the response's "url" in WebBrowserActivity as a new task; an empty URL opens nothing.
     */
    private void openWebPage(ApiResponse rs) {
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        if (rs != null) {
            JSONObject obj = rs.getData();
            if (!TextUtils.isEmpty(obj.optString("url"))) {
                Intent intent = new Intent();
                intent.setClass(this, WebBrowserActivity.class);
                intent.putExtra("url", obj.optString("url"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Only a non-empty "param" string starts runAlipayTask; otherwise the order is reported as
     * invalid.
     */
    private void payWithParam(ApiResponse rs) {
        if (rs == null) {
            return;
        }
        String param = rs.getString("param");
        if (!TextUtils.isEmpty(param)) {
            runAlipayTask(param);
        } else {
            showToast("无效的订单");
        }
    }

}
