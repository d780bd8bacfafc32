/*
 * Connects ForumInterlocutionFragment's four view fields to views found in a layout root, and
 * clears them again. The constructor looks up each view by id and casts it, and fails if one is
 * missing or has another type. unbind nulls the same fields and may run only once.
 */
package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.R;

public class ForumInterlocutionFragment_ViewBinding implements Unbinder {
  private ForumInterlocutionFragment target;

  public ForumInterlocutionFragment_ViewBinding(ForumInterlocutionFragment target, View source) {
    this.target = target;

    target.listQuestion = Utils.findRequiredViewAsType(source, R.id.list_question, "field 'listQuestion'", IRecyclerView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.floatingImg = Utils.findRequiredViewAsType(source, R.id.floatingIcon, "field 'floatingImg'", ImageView.class);
    target.ivRecuritClose = Utils.findRequiredViewAsType(source, R.id.iv_recurit_close, "field 'ivRecuritClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    ForumInterlocutionFragment target = this.target;
    // A second unbind finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listQuestion = null;
    target.tvCount = null;
    target.floatingImg = null;
    target.ivRecuritClose = null;
  }
}
