/*
 * Wires MainActivity to its layout. The constructor looks up each view by id, casts it and stores
 * it in the activity's field. Each tab view also gets a click listener and is kept so unbind can
 * detach it. Lookups use the required-view helpers, which throw if an id is missing from the
 * layout. unbind reverses this work and is allowed to run only once.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds MainActivity's container and four tab views, and routes their clicks to tabA, tabB, tabC
 * and tabD.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * The tab views are kept only so that unbind can remove their listeners.
   */
  private View tabAView;

  private View tabBView;

  private View tabCView;

  private View tabDView;

  /**
   * The source is the root view in which the ids are searched.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.taba, "field 'taba' and method 'tabA'");
    target.taba = Utils.castView(view, R.id.taba, "field 'taba'", TextView.class);
    tabAView = view;
    // A debouncing listener ignores a click that arrives right after one already being handled, so
    // a double tap does not switch the tab twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tabA();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabb, "field 'tabb' and method 'tabB'");
    target.tabb = Utils.castView(view, R.id.tabb, "field 'tabb'", TextView.class);
    tabBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tabB();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabc, "field 'tabc' and method 'tabC'");
    target.tabc = Utils.castView(view, R.id.tabc, "field 'tabc'", TextView.class);
    tabCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tabC();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabd, "field 'tabd' and method 'tabD'");
    target.tabd = Utils.castView(view, R.id.tabd, "field 'tabd'", TextView.class);
    tabDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tabD();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.taba = null;
    target.tabb = null;
    target.tabc = null;
    target.tabd = null;

    // Removing the listeners stops later clicks from calling back into the activity after its
    // fields are cleared.
    tabAView.setOnClickListener(null);
    tabAView = null;
    tabBView.setOnClickListener(null);
    tabBView = null;
    tabCView.setOnClickListener(null);
    tabCView = null;
    tabDView.setOnClickListener(null);
    tabDView = null;
  }
}
