/*
 * Fills the activity's view fields from the source view in the constructor and sets each of the
 * same 27 fields back to null in unbind. The activity's views are therefore usable only between
 * those two calls, and target holds the link between them.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.RadarView;
import com.evnozo.Interlocution.view.SixTextView;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife binding for VoiceActivity. findRequiredViewAsType throws if a view id is missing or
 * has another type.
 */
public class VoiceActivity_ViewBinding implements Unbinder {
  /**
   * target is null after unbind, and unbind checks that to detect a second call.
   */
  private VoiceActivity target;

  /**
   * The source view must already contain every id listed below, so this runs after the activity's
   * layout is inflated.
   */
  public VoiceActivity_ViewBinding(VoiceActivity target, View source) {
    this.target = target;

    // The quoted string names the field and appears in the error raised when this id is missing or
    // has another type.
    target.btnCallingType = Utils.findRequiredViewAsType(source, R.id.btn_calling_speaktype, "field 'btnCallingType'", ImageView.class);
    target.ivCallingPlaytype = Utils.findRequiredViewAsType(source, R.id.btn_calling_playtype, "field 'ivCallingPlaytype'", ImageView.class);
    target.btnCallingOff = Utils.findRequiredViewAsType(source, R.id.btn_calling_off, "field 'btnCallingOff'", ImageView.class);
    target.btnCallhOff = Utils.findRequiredViewAsType(source, R.id.btn_callh_off, "field 'btnCallhOff'", ImageView.class);
    target.btnCallOff = Utils.findRequiredViewAsType(source, R.id.btn_call_off, "field 'btnCallOff'", ImageView.class);
    target.btnCallOn = Utils.findRequiredViewAsType(source, R.id.btn_call_on, "field 'btnCallOn'", ImageView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btnPay'", TextView.class);
    target.ivBackgroundBlue = Utils.findRequiredViewAsType(source, R.id.iv_background_blue, "field 'ivBackgroundBlue'", ImageView.class);
    target.rlCallme = Utils.findRequiredViewAsType(source, R.id.rl_callme, "field 'rlCallme'", RelativeLayout.class);
    target.llName = Utils.findRequiredViewAsType(source, R.id.llName, "field 'llName'", LinearLayout.class);
    target.civ = Utils.findRequiredViewAsType(source, R.id.civ, "field 'civ'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAsk = Utils.findRequiredViewAsType(source, R.id.tvAsk, "field 'tvAsk'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.ivMore, "field 'ivMore'", ImageView.class);
    target.btnQHistory = Utils.findRequiredViewAsType(source, R.id.btn_q_history, "field 'btnQHistory'", TextView.class);
    target.rlCallh = Utils.findRequiredViewAsType(source, R.id.rl_callh, "field 'rlCallh'", RelativeLayout.class);
    target.rlCalling = Utils.findRequiredViewAsType(source, R.id.rlCalling, "field 'rlCalling'", RelativeLayout.class);
    // llCall is cast to RelativeLayout, so the view with that id in the layout must be a
    // RelativeLayout.
    target.llCall = Utils.findRequiredViewAsType(source, R.id.llCall, "field 'llCall'", RelativeLayout.class);
    target.btnCallingChat = Utils.findRequiredViewAsType(source, R.id.btn_calling_chat, "field 'btnCallingChat'", ImageView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RadarView.class);
    target.rv2 = Utils.findRequiredViewAsType(source, R.id.rv2, "field 'rv2'", RadarView.class);
    // fansLevel is bound as SixTextView, so its view in the layout must be that class or a
    // subclass.
    target.fansLevel = Utils.findRequiredViewAsType(source, R.id.fansLevel, "field 'fansLevel'", SixTextView.class);
    target.allLevel = Utils.findRequiredViewAsType(source, R.id.allLevel, "field 'allLevel'", ImageView.class);
    // findRequiredView does no type check, so any View type is accepted for viewDot.
    target.viewDot = Utils.findRequiredView(source, R.id.viewDot, "field 'viewDot'");
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local variable before the field is cleared, so the views can still
    // be nulled through it.
    VoiceActivity target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views, so they can be freed while
    // the activity object lives on.
    target.btnCallingType = null;
    target.ivCallingPlaytype = null;
    target.btnCallingOff = null;
    target.btnCallhOff = null;
    target.btnCallOff = null;
    target.btnCallOn = null;
    target.btnPay = null;
    target.ivBackgroundBlue = null;
    target.rlCallme = null;
    target.llName = null;
    target.civ = null;
    target.tvName = null;
    target.tvAsk = null;
    target.tvTime = null;
    target.tvHint = null;
    target.ivMore = null;
    target.btnQHistory = null;
    target.rlCallh = null;
    target.rlCalling = null;
    target.llCall = null;
    target.btnCallingChat = null;
    target.rv = null;
    target.rv2 = null;
    target.fansLevel = null;
    target.allLevel = null;
    target.viewDot = null;
    target.rlRoot = null;
  }
}
