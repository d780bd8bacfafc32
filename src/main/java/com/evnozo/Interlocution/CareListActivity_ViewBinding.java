package com.evnozo.Interlocution;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Made by ButterKnife.bind. Binding fails with an exception if the recycler view is missing or of
 * another type.
 */
public class CareListActivity_ViewBinding implements Unbinder {
  private CareListActivity target;

  public CareListActivity_ViewBinding(CareListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CareListActivity target = this.target;
    // Unbinding is allowed once; the target is cleared before its field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
