/*
 * Wallet top-up screen. onCreate reads the minimum amount and the reminder, sets up the price grid
 * and the pay-method list, and starts up to three independent requests: prices (unless the intent
 * supplies them), pay methods and balance. pay creates a recharge order for the selected price and
 * method and starts the matching pay path. For the WeChat link and the web page it sets paying,
 * and the next onResume asks the server for the order's status to report success or failure. The
 * adapters change selectedPrice and payType on tap, and pay reads them.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.OrderEntity;
import com.evnozo.Interlocution.api.PriceListResponse;
import com.evnozo.Interlocution.entity.PayConfig;
import com.evnozo.Interlocution.entity.PriceItem;
import com.evnozo.Interlocution.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tops up the wallet. The amounts come from extra payconfig (its call or link-mic options) unless
 * isDefault is set or it has none, then from the "recharge" price list; the first one of at least
 * value (yuan) is picked. Extra remind is shown under them. Answers RESULT_OK with payResult true
 * once paid, RESULT_CANCELED when left unpaid.
 */
public class RechargeActivity extends BasePayActivity {

    /**
     * Backs the price grid; showPrices replaces its contents wholesale.
     */
    private final List<PriceItem> prices = new ArrayList<>();
    /**
     * Filled by loadPayTypes with the accepted pay-method objects in server order; the pay list
     * shows exactly this array.
     */
    private final JSONArray payTypes = new JSONArray();
    /**
     * Either null or one of the objects in prices, which is what lets PriceAdapter compare by
     * identity.
     */
    private PriceItem selectedPrice;
    /**
     * 0 means no method chosen; pay refuses to run until it is set.
     */
    private int payType;
    /**
     * Id of the last created top-up order, used by onResume to check payment.
     */
    private String rechargeOrderId;
    private double minValue;
    private BaseAdapter priceAdapter;
    private BaseAdapter payAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_layout);
        setTitle("充值");
        // value may arrive as any number type, so it is read as Object. No extras, a missing extra
        // or a non-number all give 0, which lets the first price be picked.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("value");
        minValue = value instanceof Number ? ((Number) value).doubleValue() : 0;
        String remind = getIntent().getStringExtra("remind");
        TextView remindView = findViewById(R.id.tv_remind);
        remindView.setText(remind);
        // An empty or absent remind hides the line.
        remindView.setVisibility(TextUtils.isEmpty(remind) ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(v -> finishUnpaid());
        findViewById(R.id.btn_pay).setOnClickListener(v -> pay());

        priceAdapter = new PriceAdapter();
        ((GridView) findViewById(R.id.grid_price)).setAdapter(priceAdapter);
        payAdapter = new PayTypeAdapter();
        ((ListView) findViewById(R.id.list_pay)).setAdapter(payAdapter);

        PayConfig config = (PayConfig) getIntent().getSerializableExtra("payconfig");
        // payOptions is preferred over payData when set. A null config gives null and falls
        // through to the server list.
        ArrayList<PriceItem> options = config == null ? null
                : config.getPayOptions() != null ? config.getPayOptions() : config.getPayData();
        if (getIntent().getBooleanExtra("isDefault", false) || options == null || options.isEmpty()) {
            loadPrices();
        } else {
            showPrices(options);
        }
        // Pay methods and balance load alongside the price request, and their replies may arrive
        // in any order.
        loadPayTypes();
        loadBalance();
    }

    private void loadPrices() {
        ApiClient.getPriceConfig("recharge", new ApiCallback<PriceListResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, PriceListResponse data) {
                dismissLoading();
                // A reply that comes after the screen started finishing, or a null body, is
                // dropped.
                if (!isFinishing() && data != null) {
                    showPrices(data.getItems());
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Selection with the list 6, 30, 98: minValue 25 picks 30, and minValue 0 picks 6. minValue
     * 200 finds no match and falls back to the last item, 98. An empty list leaves nothing
     * selected.
     */
    private void showPrices(List<PriceItem> items) {
        prices.clear();
        prices.addAll(items);
        selectedPrice = null;
        for (PriceItem item : prices) {
            // The null check keeps the first match; the loop runs on but changes nothing after
            // that.
            if (selectedPrice == null && item.getPrice() >= minValue) {
                selectedPrice = item;
            }
        }
        if (selectedPrice == null && !prices.isEmpty()) {
            selectedPrice = prices.get(prices.size() - 1);
        }
        priceAdapter.notifyDataSetChanged();
    }

    /** WeChat, Alipay, game centre and web pay; the wallet cannot top up itself. */
    private void loadPayTypes() {
        ApiClient.getPayTypes("wallet", new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                // Each entry's payType decides whether it is kept. Entries that are not JSON
                // objects read as type 0 and are skipped.
                JSONArray items = data == null ? null : data.getData().optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    int type = item == null ? 0 : item.optInt("payType");
                    if (type == 9 || type == 12 || type == 38 || type == 39) {
                        payTypes.put(item);
                        // The first accepted method is preselected.
                        if (payType == 0) {
                            payType = type;
                        }
                    }
                }
                payAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiException e) {
                showToast(e.getMessage());
            }
        });
    }

    private void loadBalance() {
        ApiClient.getBalance(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                // The balance label updates only while the screen is open; an error leaves it as
                // it was.
                if (!isFinishing() && data != null) {
                    ((TextView) findViewById(R.id.tv_balance)).setText("当前余额：¥"
                            + StringUtils.formatAmount(data.getData().optDouble("balance", 0)));
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private void pay() {
        // Both must be set. Before the lists load, or when no method was accepted, this toast is
        // all that happens.
        if (selectedPrice == null || payType == 0) {
            showToast("请选择充值金额和支付方式");
            return;
        }
        // The price double becomes the amount string, so 30 is sent as "30.0".
        final String amount = String.valueOf(selectedPrice.getPrice());
        // Method 9 is sent to createRecharge as 100, and the others are sent unchanged. The switch
        // below still branches on the stored payType.
        ApiClient.createRecharge("", amount, payType == 9 ? 100 : payType, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse rs) {
                dismissLoading();
                if (isFinishing() || rs == null) {
                    return;
                }
                // Kept before branching, so onResume can look up this order after an outside
                // payment.
                rechargeOrderId = rs.getString("order_id");
                switch (payType) {
                    case 9:
                        // Set before leaving for WeChat, so the next onResume checks the order.
                        paying = true;
                        openWeixinScheme(rs.getString("url"));
                        break;
                    case 12:
                        // Methods 12 and 38 don't set paying here, so onResume makes no order
                        // check for them.
                        runAlipayTask(rs.getString("param"));
                        break;
                    case 38:
                        startVasPayByAmount(rs, amount);
                        break;
                    case 39:
                        paying = true;
                        Intent intent = new Intent(RechargeActivity.this, WebBrowserActivity.class);
                        intent.putExtra("url", rs.getString("url"));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WeChat or the pay page: the top-up order tells whether it was paid.
        if (paying && !TextUtils.isEmpty(rechargeOrderId)) {
            // Cleared before the request, so a further resume while it runs does not query again.
            paying = false;
            ApiClient.getOrderDetail(rechargeOrderId, 0, new ApiCallback<OrderEntity>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int requestId, OrderEntity order) {
                    // A status above 4 counts as paid. Any other status, a null order or an error
                    // counts as unpaid, and the screen stays open.
                    if (order != null && order.getStatus() > 4) {
                        onPaySuccess();
                    } else {
                        onPayFailure();
                    }
                }

                @Override
                public void onError(ApiException e) {
                    onPayFailure();
                }
            });
        }
    }

    @Override
    public void onPaySuccess() {
        Intent result = new Intent();
        result.putExtra("payResult", true);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onPayFailure() {
        // Only a toast. The user can pay again or leave, and leaving returns RESULT_CANCELED.
        showToast("充值未完成");
    }

    @Override
    public void onBackPressed() {
        // The system back key ends the same way as the back arrow and reports unpaid.
        finishUnpaid();
    }

    private void finishUnpaid() {
        Intent result = new Intent();
        result.putExtra("payResult", false);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    class PriceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Cells are recycled, so text, visibility, background and listener are all set again
            // on each call.
            if (view == null) {
                view = View.inflate(RechargeActivity.this, R.layout.grid_price_config, null);
            }
            final PriceItem item = prices.get(position);
            ((TextView) view.findViewById(R.id.tv_price)).setText("¥" + StringUtils.formatAmount(item.getPrice()));
            TextView explain = view.findViewById(R.id.tv_explain);
            explain.setText(item.getExplain());
            explain.setVisibility(TextUtils.isEmpty(item.getExplain()) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.iv_recomm).setVisibility(item.isRecommended() ? View.VISIBLE : View.GONE);
            View container = view.findViewById(R.id.rl_container);
            // Identity comparison works because selectedPrice is only ever taken from prices.
            container.setBackgroundResource(item == selectedPrice ? R.drawable.shape_sku_select : R.drawable.border_log_border);
            container.setOnClickListener(v -> {
                selectedPrice = item;
                // Redraws the whole grid, so the old selection loses its highlight.
                notifyDataSetChanged();
            });
            return view;
        }
    }

    class PayTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payTypes.length();
        }

        @Override
        public Object getItem(int position) {
            return payTypes.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(RechargeActivity.this, R.layout.pay_item_fragment, null);
            }
            // payTypes holds only non-null objects added by loadPayTypes, so item is set for any
            // position below getCount.
            final JSONObject item = payTypes.optJSONObject(position);
            ((TextView) view.findViewById(R.id.title)).setText(item.optString("name"));
            ((TextView) view.findViewById(R.id.subTitle)).setText("");
            ImageView check = view.findViewById(R.id.check);
            // The check mark shows on the row whose payType equals the current choice. With no
            // method chosen, 0 matches no accepted type.
            check.setVisibility(item.optInt("payType") == payType ? View.VISIBLE : View.GONE);
            Glide.with(RechargeActivity.this).load(item.optString("icon")).centerCrop().into((ImageView) view.findViewById(R.id.img));
            view.setOnClickListener(v -> {
                // Tapping replaces the choice that pay uses, then redraws so only one row keeps
                // its check.
                payType = item.optInt("payType");
                notifyDataSetChanged();
            });
            return view;
        }
    }
}
