/*
 * Fills HappyBirthdayFragment's twenty-eight view fields from a layout root and clears them in
 * unbind. Each lookup in the constructor finds the view by id, checks its type and fails if the
 * view is missing or has another type, so the layout must contain every one of them. No listeners
 * are attached, so only field references are managed. unbind nulls every field and may run only
 * once per binding.
 */
package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.evnozo.Interlocution.view.MyAutoSwitchPager;
import com.evnozo.Interlocution.view.MyListView;

public class HappyBirthdayFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are bound; it is null after unbind.
   */
  private HappyBirthdayFragment target;

  public HappyBirthdayFragment_ViewBinding(HappyBirthdayFragment target, View source) {
    this.target = target;

    // The unqualified R here is the class imported from com.netease.nim.uikit, so avatar and
    // tvName take their ids from that package, while every other lookup names the app's own R in
    // full.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    // avatar and avatar2 are both CircleImageView fields, looked up through different ids and
    // different R classes.
    target.avatar2 = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.avatar2, "field 'avatar2'", CircleImageView.class);
    target.ivHeadwear = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_headwear, "field 'ivHeadwear'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivBirth = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_birth, "field 'ivBirth'", ImageView.class);
    target.tvDayLabel = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_dayLabel, "field 'tvDayLabel'", TextView.class);
    target.tvAstro = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_astro, "field 'tvAstro'", TextView.class);
    target.tvWishMsg = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_wishMsg, "field 'tvWishMsg'", TextView.class);
    target.tvWish = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_wish, "field 'tvWish'", TextView.class);
    target.tvWishInfo = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_wishInfo, "field 'tvWishInfo'", TextView.class);
    // Field types must match the layout's widgets: FlexboxLayout for flexbox, MyListView for the
    // two lists and MyAutoSwitchPager for banner; any other widget type makes the lookup fail.
    target.flexbox = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.flexbox, "field 'flexbox'", FlexboxLayout.class);
    target.tvChange = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_change, "field 'tvChange'", TextView.class);
    target.redpacketLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.redpacketLayout, "field 'redpacketLayout'", RelativeLayout.class);
    target.cardLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.cardLayout, "field 'cardLayout'", RelativeLayout.class);
    target.cakeLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.cakeLayout, "field 'cakeLayout'", RelativeLayout.class);
    target.shareLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.shareLayout, "field 'shareLayout'", LinearLayout.class);
    target.birthWish = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.birthWish, "field 'birthWish'", LinearLayout.class);
    target.listWish = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.list_wish, "field 'listWish'", MyListView.class);
    target.listMovement = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.list_movement, "field 'listMovement'", MyListView.class);
    target.avatarLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.avatarLayout, "field 'avatarLayout'", FrameLayout.class);
    target.userLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.userLayout, "field 'userLayout'", LinearLayout.class);
    target.ivShare = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.movementTitle = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.movementTitle, "field 'movementTitle'", FrameLayout.class);
    target.ivHongbao = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_hongbao, "field 'ivHongbao'", ImageView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_share, "field 'tvShare'", TextView.class);
    target.bannerLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.bannerLayout, "field 'bannerLayout'", RelativeLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.banner, "field 'banner'", MyAutoSwitchPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.indicator, "field 'indicator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HappyBirthdayFragment target = this.target;
    // A second call finds target already null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all twenty-eight fields, in the constructor's order, keeps the fragment from holding
    // these views after its view hierarchy is gone.
    target.avatar = null;
    target.avatar2 = null;
    target.ivHeadwear = null;
    target.tvName = null;
    target.ivBirth = null;
    target.tvDayLabel = null;
    target.tvAstro = null;
    target.tvWishMsg = null;
    target.tvWish = null;
    target.tvWishInfo = null;
    target.flexbox = null;
    target.tvChange = null;
    target.redpacketLayout = null;
    target.cardLayout = null;
    target.cakeLayout = null;
    target.shareLayout = null;
    target.birthWish = null;
    target.listWish = null;
    target.listMovement = null;
    target.avatarLayout = null;
    target.userLayout = null;
    target.ivShare = null;
    target.movementTitle = null;
    target.ivHongbao = null;
    target.tvShare = null;
    target.bannerLayout = null;
    target.banner = null;
    target.indicator = null;
  }
}
