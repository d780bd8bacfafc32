/*
 * Binds NewYearLuckyDetailActivity's view fields from a root view and clears them again. The
 * constructor looks up each id in source and casts the view to the field's declared type. unbind
 * nulls every field and can succeed only once.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewYearLuckyDetailActivity_ViewBinding implements Unbinder {
  private NewYearLuckyDetailActivity target;

  public NewYearLuckyDetailActivity_ViewBinding(NewYearLuckyDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and it uses
    // the quoted field description in the message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.keyword = Utils.findRequiredViewAsType(source, R.id.keyword, "field 'keyword'", TextView.class);
    target.keywords = Utils.findRequiredViewAsType(source, R.id.keywords, "field 'keywords'", TextView.class);
    target.jiyu = Utils.findRequiredViewAsType(source, R.id.jiyu, "field 'jiyu'", TextView.class);
    target.words = Utils.findRequiredViewAsType(source, R.id.words, "field 'words'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.listTime = Utils.findRequiredViewAsType(source, R.id.list_time, "field 'listTime'", RecyclerView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewYearLuckyDetailActivity target = this.target;
    // A second call finds target already null and throws, so repeated unbinding fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that this instance no longer holds the
    // activity.
    this.target = null;

    target.name = null;
    target.keyword = null;
    target.keywords = null;
    target.jiyu = null;
    target.words = null;
    target.avatar = null;
    target.ivShare = null;
    target.listTime = null;
    target.ivBack = null;
  }
}
