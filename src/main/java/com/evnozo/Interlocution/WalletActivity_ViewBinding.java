/*
 * Connects WalletActivity's layout views to its @BindView fields and sends clicks on the back,
 * detail, recharge and fail-list views to the matching @OnClick methods. ButterKnife.bind in the
 * activity's onCreate creates it over the content view. The four clickable views are also kept in
 * fields, so unbind can remove their listeners. unbind then clears each bound field and listener,
 * and a second call throws.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.MyGridView;

public class WalletActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private WalletActivity target;

  private View viewIvBack;

  private View viewDetail;

  private View viewRecharge;

  private View viewFailList;

  public WalletActivity_ViewBinding(final WalletActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and its message names the
    // field and method from the description string. castView then checks the view's type.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // A DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Views without a click handler are found and cast in one step, with no local kept for unbind.
    target.tvActionTitle = Utils.findRequiredViewAsType(source, R.id.tv_action_title, "field 'tvActionTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.detail, "field 'detail' and method 'detail'");
    target.detail = Utils.castView(view, R.id.detail, "field 'detail'", TextView.class);
    viewDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.detail();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.tvBalanceTitle = Utils.findRequiredViewAsType(source, R.id.tv_balance_title, "field 'tvBalanceTitle'", TextView.class);
    target.balance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balance'", TextView.class);
    target.llValue = Utils.findRequiredViewAsType(source, R.id.ll_value, "field 'llValue'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.recharge, "field 'recharge' and method 'recharge'");
    target.recharge = Utils.castView(view, R.id.recharge, "field 'recharge'", TextView.class);
    viewRecharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recharge();
      }
    });
    target.withdraw = Utils.findRequiredViewAsType(source, R.id.withdraw, "field 'withdraw'", TextView.class);
    target.llRecharge = Utils.findRequiredViewAsType(source, R.id.ll_recharge, "field 'llRecharge'", LinearLayout.class);
    target.gv = Utils.findRequiredViewAsType(source, R.id.gv, "field 'gv'", MyGridView.class);
    target.ivDia = Utils.findRequiredViewAsType(source, R.id.iv_dia, "", ImageView.class);
    target.tvFedback = Utils.findRequiredViewAsType(source, R.id.tv_fedback, "field 'tvFedback'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_fail_list, "field 'tvFailList' and method 'gotoFailList'");
    target.tvFailList = Utils.castView(view, R.id.tv_fail_list, "field 'tvFailList'", TextView.class);
    viewFailList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoFailList();
      }
    });
  }

  @Override
  public void unbind() {
    WalletActivity target = this.target;
    // Fails fast on a second call instead of acting on an activity that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvActionTitle = null;
    target.detail = null;
    target.toolbar = null;
    target.tvBalanceTitle = null;
    target.balance = null;
    target.llValue = null;
    target.recharge = null;
    target.withdraw = null;
    target.llRecharge = null;
    target.gv = null;
    target.ivDia = null;
    target.tvFedback = null;
    target.tvFailList = null;

    // Each listener is removed before its reference is dropped, so these views no longer call into
    // the released activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewDetail.setOnClickListener(null);
    viewDetail = null;
    viewRecharge.setOnClickListener(null);
    viewRecharge = null;
    viewFailList.setOnClickListener(null);
    viewFailList = null;
  }
}
