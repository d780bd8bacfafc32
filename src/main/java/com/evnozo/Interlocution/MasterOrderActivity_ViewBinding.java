/*
 * Connects MasterOrderActivity's views to its fields through Butter Knife. The constructor finds
 * each view by id in source and assigns it to the matching field of the target, and unbind clears
 * them all again. No click listeners are attached here, so unbind only has to null the target and
 * its fields. The views of the order, payment and result parts are all bound together, in one
 * pass.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.MyListView;

public class MasterOrderActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between the constructor and unbind; unbind uses a null value here to refuse a second
   * call.
   */
  private MasterOrderActivity target;

  /**
   * Every lookup is required. An id absent from source, or a view not of the stated class, throws
   * with a message naming the field, so the layout must provide all thirty-one ids.
   */
  public MasterOrderActivity_ViewBinding(MasterOrderActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    // dateLine and numberLine are taken as plain View with no cast, so any view class is accepted
    // for line_because and line_number.
    target.dateLine = Utils.findRequiredView(source, R.id.line_because, "field 'dateLine'");
    target.tvOrderDate = Utils.findRequiredViewAsType(source, R.id.tv_order_date, "field 'tvOrderDate'", TextView.class);
    // Field and id names differ here: dateLayout comes from because_layout. Renaming either side
    // means changing this line.
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.because_layout, "field 'dateLayout'", LinearLayout.class);
    target.numberLine = Utils.findRequiredView(source, R.id.line_number, "field 'numberLine'");
    target.numberLayout = Utils.findRequiredViewAsType(source, R.id.number_layout, "field 'numberLayout'", LinearLayout.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.tv_orderId, "field 'tvOrderId'", TextView.class);
    target.tvOldPrice = Utils.findRequiredViewAsType(source, R.id.tv_oldprice, "field 'tvOldPrice'", TextView.class);
    target.tvNewPrice = Utils.findRequiredViewAsType(source, R.id.tv_newprice, "field 'tvNewPrice'", TextView.class);
    target.tvAllPrice = Utils.findRequiredViewAsType(source, R.id.tv_all_price, "field 'tvAllPrice'", TextView.class);
    target.tvCouponPrice = Utils.findRequiredViewAsType(source, R.id.tv_coupon_price, "field 'tvCouponPrice'", TextView.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    // The pay list must be a MyListView or a subclass of it, or the cast throws.
    target.listPay = Utils.findRequiredViewAsType(source, R.id.list_pay, "field 'listPay'", MyListView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btnPay'", Button.class);
    target.listProgress = Utils.findRequiredViewAsType(source, R.id.list_progress, "field 'listProgress'", RecyclerView.class);
    // payLayout comes from the id tv_pay, and that view must be a LinearLayout for the cast to
    // pass.
    target.payLayout = Utils.findRequiredViewAsType(source, R.id.tv_pay, "field 'payLayout'", LinearLayout.class);
    target.orderLayout = Utils.findRequiredViewAsType(source, R.id.order_layout, "field 'orderLayout'", LinearLayout.class);
    target.tvResultPrice = Utils.findRequiredViewAsType(source, R.id.tv_result_price, "field 'tvResultPrice'", TextView.class);
    target.tvResultType = Utils.findRequiredViewAsType(source, R.id.tv_result_type, "field 'tvResultType'", TextView.class);
    target.tvResultName = Utils.findRequiredViewAsType(source, R.id.tv_result_name, "field 'tvResultName'", TextView.class);
    target.tvResultOrderId = Utils.findRequiredViewAsType(source, R.id.tv_result_order_id, "field 'tvResultOrderId'", TextView.class);
    target.tvResultDate = Utils.findRequiredViewAsType(source, R.id.tv_result_date, "field 'tvResultDate'", TextView.class);
    target.btnConsult = Utils.findRequiredViewAsType(source, R.id.btn_consult, "field 'btnConsult'", Button.class);
    target.listExp = Utils.findRequiredViewAsType(source, R.id.list_exp, "field 'listExp'", RecyclerView.class);
    target.resultLayout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'resultLayout'", LinearLayout.class);
    target.couponLayout = Utils.findRequiredViewAsType(source, R.id.couponLayout, "field 'couponLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MasterOrderActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the activity release its views. Any later use of these fields by the
    // activity meets null.
    target.tvName = null;
    target.tvType = null;
    target.tvPrice = null;
    target.avatar = null;
    target.tvCancel = null;
    target.dateLine = null;
    target.tvOrderDate = null;
    target.dateLayout = null;
    target.numberLine = null;
    target.numberLayout = null;
    target.btnCancel = null;
    target.tvOrderId = null;
    target.tvOldPrice = null;
    target.tvNewPrice = null;
    target.tvAllPrice = null;
    target.tvCouponPrice = null;
    target.tvCoupon = null;
    target.listPay = null;
    target.btnPay = null;
    target.listProgress = null;
    target.payLayout = null;
    target.orderLayout = null;
    target.tvResultPrice = null;
    target.tvResultType = null;
    target.tvResultName = null;
    target.tvResultOrderId = null;
    target.tvResultDate = null;
    target.btnConsult = null;
    target.listExp = null;
    target.resultLayout = null;
    target.couponLayout = null;
  }
}
