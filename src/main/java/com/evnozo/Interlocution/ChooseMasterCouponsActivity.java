/*
 * Lets the user choose at most one coupon for a master order from the CouponList passed in.
 * onCreate builds the displayed list and carries the preselection over from the usable list. It
 * shows all coupons, or only the usable ones when the full list is absent. After that, select and
 * refresh keep the selected flags, the list's useCoupon flag and the no-coupon tick in step. The
 * OK button returns the same CouponList object with its coupons' flags as set here.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnozo.Interlocution.api.model.CouponList;
import com.evnozo.Interlocution.entity.Coupon;
import com.evnozo.Interlocution.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the coupon for a master order from extra "coupon" (a CouponList): one of its usable
 * coupons, or none. Answers RESULT_OK with the list, its choice marked, under "coupon".
 */
public class ChooseMasterCouponsActivity extends BaseActivity {

    private CouponList couponList;
    private final List<Coupon> coupons = new ArrayList<>();
    /**
     * Ids of coupons that may be picked; rows whose id is missing here are shown dimmed and cannot
     * be tapped.
     */
    private final Set<Integer> usableIds = new HashSet<>();
    private BaseAdapter adapter;
    private View noCouponCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_coupons_layout);
        setTitle("选择优惠券");
        couponList = (CouponList) getIntent().getSerializableExtra("coupon");
        // Without a list there is nothing to choose from, so the screen closes with no result set.
        if (couponList == null) {
            finish();
            return;
        }
        Set<Integer> selectedIds = new HashSet<>();
        if (couponList.getUsableCoupons() != null) {
            for (Coupon coupon : couponList.getUsableCoupons()) {
                usableIds.add(coupon.getId());
                if (coupon.isSelected()) {
                    selectedIds.add(coupon.getId());
                }
            }
        }
        // The full list is used when present, so unusable coupons are shown too.
        coupons.addAll(couponList.getCoupons() != null ? couponList.getCoupons() : couponList.getUsableCoupons());
        // The order screen marks its preselected coupon in the usable list only.
        for (Coupon coupon : coupons) {
            // Matching is by id, so a mark on a usable-list entry also marks the entry with that
            // id in the displayed list; a flag already set stays set.
            coupon.setSelected(coupon.isSelected() || selectedIds.contains(coupon.getId()));
        }
        noCouponCheck = findViewById(R.id.iv_no_check);
        // Passing null deselects every coupon, which means no coupon is used.
        findViewById(R.id.no_coupon_layout).setOnClickListener(v -> select(null));
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("coupon", couponList));
            finish();
        });
        adapter = new CouponAdapter();
        ((ListView) findViewById(R.id.list_coupon)).setAdapter(adapter);
        refresh();
    }

    private void select(Coupon chosen) {
        for (Coupon coupon : coupons) {
            // Compared by identity, so after a tap exactly the tapped coupon is selected.
            coupon.setSelected(coupon == chosen);
        }
        refresh();
    }

    private void refresh() {
        boolean used = false;
        for (Coupon coupon : coupons) {
            used |= coupon.isSelected();
        }
        // Kept in step with the flags so the caller can tell whether a coupon is applied. For
        // example, after tapping no coupon, used stays false, the tick shows and useCoupon is
        // false.
        couponList.setUseCoupon(used);
        noCouponCheck.setVisibility(used ? View.INVISIBLE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_master_coupon, parent, false);
            }
            final Coupon coupon = coupons.get(position);
            boolean usable = usableIds.contains(coupon.getId());
            ((TextView) view.findViewById(R.id.tv_coupon_title)).setText(coupon.getTitle());
            TextView amount = view.findViewById(R.id.tv_coupon_amount);
            // Amounts are in cents: 1500 becomes 15.0 before formatting.
            amount.setText("-￥" + DensityUtils.formatPrice(coupon.getAmount() / 100.0));
            amount.setTextColor(getResources().getColor(usable ? R.color.red : R.color.grey));
            view.findViewById(R.id.iv_check).setVisibility(coupon.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // Setting null on unusable rows matters because a recycled view may still carry the
            // listener of a usable row.
            view.setOnClickListener(usable ? v -> select(coupon) : null);
            view.setAlpha(usable ? 1f : 0.5f);
            return view;
        }
    }
}
