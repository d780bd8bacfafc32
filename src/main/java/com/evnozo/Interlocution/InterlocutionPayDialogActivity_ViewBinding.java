/*
 * Binds the pay dialog's views into fields of InterlocutionPayDialogActivity with ButterKnife and
 * clears them again. The constructor looks up each id in source and casts the view to the field's
 * type. unbind nulls the same fields and drops the target, and a second unbind throws
 * IllegalStateException. Every lookup is required, so a layout missing one of these ids, or
 * holding a view of another type there, fails while binding.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.MyListView;

public class InterlocutionPayDialogActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, and that null is how a repeated unbind is detected.
   */
  private InterlocutionPayDialogActivity target;

  public InterlocutionPayDialogActivity_ViewBinding(InterlocutionPayDialogActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the error ButterKnife raises when the view cannot be
    // bound.
    target.rlValue = Utils.findRequiredViewAsType(source, R.id.rl_value, "field 'rlValue'", RelativeLayout.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", LinearLayout.class);
    target.llBg = Utils.findRequiredViewAsType(source, R.id.ll_bg, "field 'llBg'", LinearLayout.class);
    target.tvTitleChoose = Utils.findRequiredViewAsType(source, R.id.tv_title_choose, "field 'tvTitleChoose'", TextView.class);
    target.llPaypalValue = Utils.findRequiredViewAsType(source, R.id.ll_paypal_value, "field 'llPaypalValue'", LinearLayout.class);
    target.llPaypalIcon = Utils.findRequiredViewAsType(source, R.id.ll_paypal_icon, "field 'llPaypalIcon'", LinearLayout.class);
    target.gridPrice = Utils.findRequiredViewAsType(source, R.id.gridPrice, "field 'gridPrice'", GridView.class);
    target.tvTipsPaypal = Utils.findRequiredViewAsType(source, R.id.tv_tips_paypal, "field 'tvTipsPaypal'", TextView.class);
    target.tvCentPaypal = Utils.findRequiredViewAsType(source, R.id.tv_cent_paypal, "field 'tvCentPaypal'", TextView.class);
    target.ivPaypal = Utils.findRequiredViewAsType(source, R.id.iv_paypal, "field 'ivPaypal'", ImageView.class);
    target.tvNumPaypal = Utils.findRequiredViewAsType(source, R.id.tv_num_paypal, "field 'tvNumPaypal'", TextView.class);
    target.tvNumPaypalTemp = Utils.findRequiredViewAsType(source, R.id.tv_num_paypal_temp, "field 'tvNumPaypalTemp'", TextView.class);
    // Field names do not always follow the id: close binds ivClose and action binds btnAction.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.close, "field 'ivClose'", ImageView.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.action, "field 'btnAction'", Button.class);
    // The view is cast to the app's MyListView, so the layout must use that class at list_pay.
    target.listPay = Utils.findRequiredViewAsType(source, R.id.list_pay, "field 'listPay'", MyListView.class);
    target.tvExplain = Utils.findRequiredViewAsType(source, R.id.tv_explain, "field 'tvExplain'", TextView.class);
    target.payTitle = Utils.findRequiredViewAsType(source, R.id.pay_title, "field 'payTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    InterlocutionPayDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so a later unbind sees null
    // and throws.
    this.target = null;

    // Nulls each field set in the constructor, so the activity holds none of these views after
    // unbind. A field added to the constructor needs a matching line here.
    target.rlValue = null;
    target.tvValue = null;
    target.rootLayout = null;
    target.llBg = null;
    target.tvTitleChoose = null;
    target.llPaypalValue = null;
    target.llPaypalIcon = null;
    target.gridPrice = null;
    target.tvTipsPaypal = null;
    target.tvCentPaypal = null;
    target.ivPaypal = null;
    target.tvNumPaypal = null;
    target.tvNumPaypalTemp = null;
    target.ivClose = null;
    target.btnAction = null;
    target.listPay = null;
    target.tvExplain = null;
    target.payTitle = null;
  }
}
