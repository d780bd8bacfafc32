/*
 * Assigns the required ViewPager from the root view to the activity's field, failing at bind time
 * if the view is absent; unbind() clears the field again.
 */
package com.evnozo.Interlocution;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds viewPager from R.id.viewpager. Calling unbind() clears it again.
 */
public class FactImgViewActivity_ViewBinding implements Unbinder {
  private FactImgViewActivity target;

  public FactImgViewActivity_ViewBinding(FactImgViewActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FactImgViewActivity target = this.target;
    // The first unbind() nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
