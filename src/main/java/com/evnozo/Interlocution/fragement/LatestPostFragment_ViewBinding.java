/*
 * Fills the three view fields of LatestPostFragment by looking up their ids in the given root
 * view, and clears them again on unbind. target is nulled on the first unbind, so a second call
 * throws.
 */
package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.R;

public class LatestPostFragment_ViewBinding implements Unbinder {
  private LatestPostFragment target;

  public LatestPostFragment_ViewBinding(LatestPostFragment target, View source) {
    this.target = target;

    // Fails if the id is missing or the view has another type; the string names the field in that
    // error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", IRecyclerView.class);
    target.gvType = Utils.findRequiredViewAsType(source, R.id.gv_type, "field 'gvType'", GridView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LatestPostFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.gvType = null;
    target.topLayout = null;
  }
}
