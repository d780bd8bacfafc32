/*
 * Lists the current user's stored failed recharges from LitePal, one row per LocalJsonBean, and
 * lets each be resubmitted through the shared BillingRepository. While open, the screen puts its
 * own purchase listener on the repository. That listener reloads the list on every confirmed or
 * failed result and passes each result on to the listener it replaced; onDestroy puts that earlier
 * listener back.
 */
package com.evnozo.Interlocution.MVP.FailList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnozo.Interlocution.BaseActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.utils.GooglePay.BillingRepository;
import com.evnozo.Interlocution.utils.GooglePay.LocalJsonBean;

import org.json.JSONObject;
import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's Google Play recharges the server has not confirmed (kept on the device), each with
 * why it failed and a button that sends it to the server again.
 */
public class FailRechargeListActivity extends BaseActivity {

    /**
     * Backing list of the adapter; loadList replaces its contents in place so the adapter keeps
     * reading the same list object.
     */
    private final List<LocalJsonBean> beans = new ArrayList<>();
    private BaseAdapter adapter;
    private BillingRepository repository;
    private BillingRepository.PurchaseListener previousListener;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FailRechargeListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fail_recharge_layout);
        setTitle("充值失败记录");
        adapter = new FailAdapter();
        ((ListView) findViewById(R.id.list_fail)).setAdapter(adapter);
        repository = BillingRepository.Companion.getInstance(MyApplication.getInstance());
        // The screen that opened this one keeps hearing of the results too.
        previousListener = repository.getPurchaseListener();
        repository.setPurchaseListener(new BillingRepository.PurchaseListener() {
            @Override
            public void onPurchaseConfirmed(String originalJson) {
                // runOnUiThread starts the reload on the main thread, whichever thread the
                // repository reports from.
                runOnUiThread(() -> loadList());
                if (previousListener != null) {
                    previousListener.onPurchaseConfirmed(originalJson);
                }
            }

            @Override
            public void onPurchaseFailed(String originalJson, String token) {
                runOnUiThread(() -> loadList());
                if (previousListener != null) {
                    previousListener.onPurchaseFailed(originalJson, token);
                }
            }
        });
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restoring the earlier listener stops the repository from calling into this closed screen
        // and returns the results to the opener alone.
        repository.setPurchaseListener(previousListener);
    }

    private void loadList() {
        // The uid is turned into a string because LitePal's where takes string arguments, and only
        // this user's rows are loaded.
        LitePal.where("uid = ?", "" + MyApplication.getInstance().getCurrentUser().getUid())
                .findAsync(LocalJsonBean.class).listen(list -> {
                    // The query finishes asynchronously, so its result is dropped if the screen is
                    // closing by then.
                    if (isFinishing()) {
                        return;
                    }
                    beans.clear();
                    if (list != null) {
                        beans.addAll(list);
                    }
                    // A null or empty result shows the empty hint instead of the list.
                    findViewById(R.id.tv_empty).setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                });
    }

    class FailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_fail_recharge, parent, false);
            }
            final LocalJsonBean bean = beans.get(position);
            JSONObject purchase;
            // A record whose JSON cannot be parsed still gets a row. The empty object makes
            // optString return empty strings, so product and order show blank, but the resend
            // button still works.
            try {
                purchase = new JSONObject(bean.getJson());
            } catch (Exception e) {
                purchase = new JSONObject();
            }
            ((TextView) view.findViewById(R.id.tv_product)).setText(purchase.optString("productId") + "  " + purchase.optString("orderId"));
            ((TextView) view.findViewById(R.id.tv_detail)).setText(bean.getFailDetail());
            view.findViewById(R.id.btn_resend).setOnClickListener(v -> {
                // The stored json and token go back to the repository as they were saved. The list
                // changes only when a result comes back through the listener above.
                repository.consumePurchase(bean.getJson(), bean.getToken());
                showToast("已重新提交");
            });
            return view;
        }
    }
}
