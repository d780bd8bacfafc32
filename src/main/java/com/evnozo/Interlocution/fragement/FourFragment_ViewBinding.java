/*
 * Wires FourFragment to its layout: the constructor fills the fragment's eight view fields from
 * the root view and attaches click listeners that forward taps to ten of the fragment's methods.
 * Each clickable view is kept in its own field so that unbind can detach its listener later. The
 * listeners are DebouncingOnClickListener instances, which suppress rapid repeated clicks. unbind
 * nulls the fragment's fields, clears every listener and drops the kept views, and it may run
 * once.
 */
package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.R;

public class FourFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private FourFragment target;

  /**
   * The kept click target for gotoMyConsult; the View fields below it play the same role for the
   * other handlers.
   */
  private View myconsultView;

  private View careView;

  private View remindView;

  private View cardView;

  private View toolsView;

  private View settingView;

  private View appView;

  private View chatView;

  private View walletView;

  private View askView;

  /**
   * target is final because each anonymous listener below captures it and calls the matching
   * fragment method on a click.
   */
  public FourFragment_ViewBinding(final FourFragment target, View source) {
    this.target = target;

    View view;
    target.remindTime = Utils.findRequiredViewAsType(source, R.id.remindTime, "field 'remindTime'", TextView.class);
    target.tvChatHint = Utils.findRequiredViewAsType(source, R.id.tv_chat_hint, "field 'tvChatHint'", TextView.class);
    target.tvMyaskHint = Utils.findRequiredViewAsType(source, R.id.tv_myask_hint, "field 'tvMyaskHint'", TextView.class);
    // myconsult is both a field and a click target, so the view is looked up once untyped, then
    // cast into the field and also kept for its listener; the description string names both uses
    // for the failure message.
    view = Utils.findRequiredView(source, R.id.myconsult, "field 'myconsult' and method 'gotoMyConsult'");
    target.myconsult = Utils.castView(view, R.id.myconsult, "field 'myconsult'", LinearLayout.class);
    myconsultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMyConsult();
      }
    });
    target.tvConsultHint = Utils.findRequiredViewAsType(source, R.id.tv_myconsult_hint, "field 'tvConsultHint'", TextView.class);
    // avatar is filled from the view whose id is baby, so the field name and the layout id differ.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.baby, "field 'avatar'", ImageView.class);
    target.info1 = Utils.findRequiredViewAsType(source, R.id.info1, "field 'info1'", TextView.class);
    target.info2 = Utils.findRequiredViewAsType(source, R.id.info2, "field 'info2'", TextView.class);
    // Views from here on are only click targets: they get no fragment field, just a kept reference
    // and a listener.
    view = Utils.findRequiredView(source, R.id.LayoutCare, "method 'IntentToCare'");
    careView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.IntentToCare();
      }
    });
    view = Utils.findRequiredView(source, R.id.LayoutRemind, "method 'IntentToRemind'");
    remindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.IntentToRemind();
      }
    });
    view = Utils.findRequiredView(source, R.id.card, "method 'loginOrNot'");
    cardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginOrNot();
      }
    });
    view = Utils.findRequiredView(source, R.id.LayoutTools, "method 'IntentToTools'");
    toolsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.IntentToTools();
      }
    });
    view = Utils.findRequiredView(source, R.id.LayoutSetting, "method 'IntentToSetting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.IntentToSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.LayoutApp, "method 'IntentToApp'");
    appView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.IntentToApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.mychat, "method 'gotoChat'");
    chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_wallet, "method 'gotoWallet'");
    walletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.myask, "method 'gotoAsk'");
    askView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAsk();
      }
    });
  }

  @Override
  public void unbind() {
    FourFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.remindTime = null;
    target.tvChatHint = null;
    target.tvMyaskHint = null;
    target.myconsult = null;
    target.tvConsultHint = null;
    target.avatar = null;
    target.info1 = null;
    target.info2 = null;

    // Removing each listener makes the views drop the anonymous listeners that capture the
    // fragment; each kept view reference is then cleared.
    myconsultView.setOnClickListener(null);
    myconsultView = null;
    careView.setOnClickListener(null);
    careView = null;
    remindView.setOnClickListener(null);
    remindView = null;
    cardView.setOnClickListener(null);
    cardView = null;
    toolsView.setOnClickListener(null);
    toolsView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    appView.setOnClickListener(null);
    appView = null;
    chatView.setOnClickListener(null);
    chatView = null;
    walletView.setOnClickListener(null);
    walletView = null;
    askView.setOnClickListener(null);
    askView = null;
  }
}
