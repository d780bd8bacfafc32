/*
 * Connects a LiveChannelFragment to the views inside a given root view, one field per view id. It
 * also clears those connections again through the Unbinder contract. The constructor looks up each
 * id under source and stores the result in the target's field, casting to the field's type where a
 * class is given. The library helper throws an exception carrying the quoted field description
 * when an id is missing or has the wrong type. unbind drops the stored target first and then nulls
 * the same fields. A second unbind therefore fails instead of silently repeating.
 */
package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.evnozo.Interlocution.view.SixTextView;
import com.wapchief.likestarlibrary.like.TCHeartLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class LiveChannelFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled. It stays set until unbind clears it, which is the
     * state unbind checks to detect a repeated call.
     */
    private LiveChannelFragment target;

    /**
     * Must be called with the inflated fragment layout. All lookups run eagerly here, so the first
     * missing or mistyped view aborts the constructor. Fields assigned before that point stay set.
     */
    public LiveChannelFragment_ViewBinding(LiveChannelFragment target, View source) {
        this.target = target;

        // Only this id is resolved through the imported com.netease.nim.uikit.R; every other id is
        // qualified with com.evnozo.Interlocution.R, so changing the import affects this line
        // alone.
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
        // The string argument only labels the error message. The id and the class argument decide
        // what is looked up and how it is cast.
        target.anchorAvator = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.anchorAvator, "field 'anchorAvator'", CircleImageView.class);
        target.tvAnchorName = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_anchorName, "field 'tvAnchorName'", TextView.class);
        target.tvNum = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_num, "field 'tvNum'", TextView.class);
        target.tvFollow = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_follow, "field 'tvFollow'", TextView.class);
        target.tvFollowed = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_followed, "field 'tvFollowed'", TextView.class);
        // Several fields, such as this one and the anchor and viewer avatar fields below, are
        // separate views. Each needs its own id in the layout even where their roles look related.
        target.lmUserLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmUserLayout, "field 'lmUserLayout'", RelativeLayout.class);
        target.lmUserAvator = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmUserAvator, "field 'lmUserAvator'", CircleImageView.class);
        target.listViewer = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.list_viewer, "field 'listViewer'", RecyclerView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_close, "field 'ivClose'", ImageView.class);
        target.lmActionLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmActionLayout, "field 'lmActionLayout'", LinearLayout.class);
        target.lmAnchorAvator = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmAnchorAvator, "field 'lmAnchorAvator'", CircleImageView.class);
        target.lmViewerAvator = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmViewerAvator, "field 'lmViewerAvator'", CircleImageView.class);
        target.tvLmState = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_lmState, "field 'tvLmState'", TextView.class);
        target.tvRecharge = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_recharge, "field 'tvRecharge'", TextView.class);
        // Bound as an ImageView even though the field name starts with tv. The layout view must be
        // an image view or this cast fails.
        target.tvHangup = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_hangup, "field 'tvHangup'", ImageView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_action, "field 'tvAction'", TextView.class);
        target.tvNotice = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_notice, "field 'tvNotice'", TextView.class);
        target.starLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.star_layout, "field 'starLayout'", LinearLayout.class);
        target.lming = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lming, "field 'lming'", LinearLayout.class);
        target.tvStarName = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_starName, "field 'tvStarName'", TextView.class);
        target.listChannel = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.list_channel, "field 'listChannel'", RecyclerView.class);
        target.ivImgAction = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_imgAction, "field 'ivImgAction'", ImageView.class);
        target.tvChat = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_chat, "field 'tvChat'", TextView.class);
        target.tvLianMai = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_lianMai, "field 'tvLianMai'", TextView.class);
        // Library view types such as this heart layout and the animation image view below must be
        // the exact or a parent class of the layout element. Otherwise the typed lookup throws.
        target.heartLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.heart_layout, "field 'heartLayout'", TCHeartLayout.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
        target.tvFree = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_free, "field 'tvFree'", TextView.class);
        target.lmAnimLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmAnimLayout, "field 'lmAnimLayout'", RelativeLayout.class);
        target.tvLmUser = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_lmUser, "field 'tvLmUser'", TextView.class);
        target.tvEnterUser = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_enterUser, "field 'tvEnterUser'", TextView.class);
        target.tvUnread = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_unread, "field 'tvUnread'", TextView.class);
        target.enterLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.enterLayout, "field 'enterLayout'", LinearLayout.class);
        target.ivGradeEnter = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_gradeEnter, "field 'ivGradeEnter'", ImageView.class);
        target.ivGradeStar = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_gradeStar, "field 'ivGradeStar'", ImageView.class);
        // Uses the untyped lookup, so any view class is accepted for this id and the field
        // receives a plain View.
        target.bottomMongolia = Utils.findRequiredView(source, com.evnozo.Interlocution.R.id.bottom_mongolia, "field 'bottomMongolia'");
        target.ivDisAudio = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_dis_audio, "field 'ivDisAudio'", ImageView.class);
        target.ivOutAudio = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_out_audio, "field 'ivOutAudio'", ImageView.class);
        target.ivChangeVoice = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_change_voice, "field 'ivChangeVoice'", ImageView.class);
        target.tvBeauty = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_beauty, "field 'tvBeauty'", TextView.class);
        target.llBroadcastAction = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.ll_broadcast_action, "field 'llBroadcastAction'", LinearLayout.class);
        target.ivLm = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_lm, "field 'ivLm'", ImageView.class);
        target.tvGive = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_give, "field 'tvGive'", TextView.class);
        target.tvTipGiveTime = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_tip_give_time, "field 'tvTipGiveTime'", TextView.class);
        target.ivGift = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_gift, "field 'ivGift'", ImageView.class);
        // The cast target comes from the animation player library. The layout must declare this id
        // with that view class.
        target.svgIv = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.svg_iv, "field 'svgIv'", SVGAImageView.class);
        target.llGift = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.ll_gift, "field 'llGift'", LinearLayout.class);
        target.llAnimLeft = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.ll_animLeft, "field 'llAnimLeft'", LinearLayout.class);
        target.rlMsg = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.rl_msg, "field 'rlMsg'", RelativeLayout.class);
        target.civRank = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.civ_rank, "field 'civRank'", CircleImageView.class);
        target.tvRank = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_rank, "field 'tvRank'", TextView.class);
        target.ivRankKing = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_rank_king, "field 'ivRankKing'", ImageView.class);
        target.rlRank = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.rl_rank, "field 'rlRank'", RelativeLayout.class);
        target.tvRtcCheck = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_rtc_check, "field 'tvRtcCheck'", TextView.class);
        target.llChatingUser = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.ll_chating_user, "field 'llChatingUser'", LinearLayout.class);
        target.civCahtingAvatarOfUser = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.civ_cahting_avatar_of_user, "field 'civCahtingAvatarOfUser'", CircleImageView.class);
        target.llBgChating = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.ll_bg_chating, "field 'llBgChating'", LinearLayout.class);
        target.tvNameChating = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_name_chating, "field 'tvNameChating'", TextView.class);
        // The three fields of this custom text view type, this one and the two near the end, each
        // need a SixTextView in the layout under their own id.
        target.vFansLevelChating = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.v_fans_level_chating, "field 'vFansLevelChating'", SixTextView.class);
        target.ivChatingLevel = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_chating_level, "field 'ivChatingLevel'", ImageView.class);
        target.rlCahtingMaster = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.rl_cahting_master, "field 'rlCahtingMaster'", RelativeLayout.class);
        target.lmLayout = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.lmLayout, "field 'lmLayout'", LinearLayout.class);
        target.ivMyEdit = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.iv_my_edit, "field 'ivMyEdit'", ImageView.class);
        target.vFansLevelEnter = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.v_fans_level_enter, "field 'vFansLevelEnter'", SixTextView.class);
        target.vFansLevelStar = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.v_fans_level_star, "field 'vFansLevelStar'", SixTextView.class);
        // Last lookup. Only once it succeeds are all fields of the fragment filled.
        target.tvEnterPolice = Utils.findRequiredViewAsType(source, com.evnozo.Interlocution.R.id.tv_enter_police, "field 'tvEnterPolice'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local before the field is cleared, so the nulling below still
        // has a reference to work on.
        LiveChannelFragment target = this.target;
        // Guards against a second unbind. Without it, the method would return normally even though
        // no fields are left to clear.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call hits the guard above even if this
        // call stops partway.
        this.target = null;

        // Every field set in the constructor is nulled here in the same order. A field added to
        // the constructor needs a matching line here, or it keeps its view after unbinding.
        target.rootLayout = null;
        target.anchorAvator = null;
        target.tvAnchorName =  null;
        target.tvNum =  null;
        target.tvFollow =  null;
        target.tvFollowed =  null;
        target.lmUserLayout = null;
        target.lmUserAvator = null;
        target.listViewer = null;
        target.ivClose =  null;
        target.lmActionLayout = null;
        target.lmAnchorAvator = null;
        target.lmViewerAvator = null;
        target.tvLmState =  null;
        target.tvRecharge =  null;
        target.tvHangup = null;
        target.tvAction =  null;
        target.tvNotice =  null;
        target.starLayout =  null;
        target.lming =  null;
        target.tvStarName =  null;
        target.listChannel =   null;
        target.ivImgAction =  null;
        target.tvChat = null;
        target.tvLianMai =  null;
        target.heartLayout =  null;
        target.bottomLayout =  null;
        target.tvFree =  null;
        target.lmAnimLayout =  null;
        target.tvLmUser =  null;
        target.tvEnterUser =  null;
        target.tvUnread =  null;
        target.enterLayout = null;
        target.ivGradeEnter =  null;
        target.ivGradeStar =  null;
        // This field was bound without a cast but is cleared like the others.
        target.bottomMongolia =  null;
        target.ivDisAudio =  null;
        target.ivOutAudio =  null;
        target.ivChangeVoice =  null;
        target.tvBeauty =  null;
        target.llBroadcastAction =  null;
        target.ivLm =  null;
        target.tvGive =  null;
        target.tvTipGiveTime =  null;
        target.ivGift =  null;
        target.svgIv =  null;
        target.llGift =  null;
        target.llAnimLeft =  null;
        target.rlMsg =  null;
        target.civRank =  null;
        target.tvRank =  null;
        target.ivRankKing =  null;
        target.rlRank =  null;
        target.tvRtcCheck =  null;
        target.llChatingUser =  null;
        target.civCahtingAvatarOfUser =  null;
        target.llBgChating =  null;
        target.tvNameChating =  null;
        target.vFansLevelChating =  null;
        target.ivChatingLevel =  null;
        target.rlCahtingMaster =  null;
        target.lmLayout = null;
        target.ivMyEdit = null;
        target.vFansLevelEnter = null;
        target.vFansLevelStar = null;
        // Matches the last binding in the constructor. After this line the fragment holds no view
        // from this binding.
        target.tvEnterPolice = null;
    }
}
