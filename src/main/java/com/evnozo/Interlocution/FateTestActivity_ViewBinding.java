/*
 * Finds the four required tool views in the root view and attaches a click listener to each one
 * that calls the matching FateTestActivity method. It keeps the views so that unbind() can remove
 * those listeners and drop every reference.
 */
package com.evnozo.Interlocution;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Wires the four tool entries to their click methods. Each view is kept so unbind() can detach its
 * listener.
 */
public class FateTestActivity_ViewBinding implements Unbinder {
  private FateTestActivity target;

  private View baziView;
  private View xingzuoView;
  private View shengxiaoView;
  private View chaxunView;

  public FateTestActivity_ViewBinding(FateTestActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, so a renamed view fails at
    // bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.bazi, "method 'bazi'");
    baziView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap does not start the tool twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bazi();
      }
    });
    view = Utils.findRequiredView(source, R.id.xingzuo, "method 'xingzuo'");
    xingzuoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.xingzuo();
      }
    });
    view = Utils.findRequiredView(source, R.id.shengxiao, "method 'shengxiao'");
    shengxiaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shengxiao();
      }
    });
    view = Utils.findRequiredView(source, R.id.chaxun, "method 'chaxun'");
    chaxunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chaxun();
      }
    });
  }

  @Override
  public void unbind() {
    FateTestActivity target = this.target;
    // target is nulled before the listeners are removed, so a second unbind() throws instead of
    // touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    baziView.setOnClickListener(null);
    baziView = null;
    xingzuoView.setOnClickListener(null);
    xingzuoView = null;
    shengxiaoView.setOnClickListener(null);
    shengxiaoView = null;
    chaxunView.setOnClickListener(null);
    chaxunView = null;
  }
}
