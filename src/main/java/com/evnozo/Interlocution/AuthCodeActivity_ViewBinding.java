/*
 * Connects AuthCodeActivity's annotated fields to views found in the source view and routes clicks
 * on the countdown view and the code image to requestCode and requestImgCode. Each lookup fails
 * with the given field description if a required view is missing or has the wrong type. unbind
 * clears every field and both listeners, and a second call to it throws.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.CountDownViewForCode;
import com.evnozo.Interlocution.view.InputCodeView;

public class AuthCodeActivity_ViewBinding implements Unbinder {
  private AuthCodeActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View countDownView;
  private View imgCodeView;

  public AuthCodeActivity_ViewBinding(final AuthCodeActivity target, View source) {
    this.target = target;

    View view;
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.countDownView, "field 'getCodeView' and method 'requestCode'");
    target.getCodeView = Utils.castView(view, R.id.countDownView, "field 'getCodeView'", CountDownViewForCode.class);
    countDownView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgCode, "field 'codeImg' and method 'requestImgCode'");
    target.codeImg = Utils.castView(view, R.id.imgCode, "field 'codeImg'", ImageView.class);
    imgCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestImgCode();
      }
    });
    target.inputCodeView = Utils.findRequiredViewAsType(source, R.id.inputCode, "field 'inputCodeView'", InputCodeView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    target.inputImgCode = Utils.findRequiredViewAsType(source, R.id.inputImgCode, "field 'inputImgCode'", InputCodeView.class);
    target.tvVoiceCode = Utils.findRequiredViewAsType(source, R.id.tvVoiceCode, "field 'tvVoiceCode'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.codeLayout = Utils.findRequiredViewAsType(source, R.id.codeLayout, "field 'codeLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AuthCodeActivity target = this.target;
    // Clearing target first makes every later unbind call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneTv = null;
    target.getCodeView = null;
    target.codeImg = null;
    target.inputCodeView = null;
    target.tvAction = null;
    target.inputImgCode = null;
    target.tvVoiceCode = null;
    target.ivBack = null;
    target.codeLayout = null;

    // Removing the listeners stops clicks from reaching the released activity.
    countDownView.setOnClickListener(null);
    countDownView = null;
    imgCodeView.setOnClickListener(null);
    imgCodeView = null;
  }
}
