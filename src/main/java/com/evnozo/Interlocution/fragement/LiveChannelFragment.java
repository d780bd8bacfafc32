/*
 * Runs the overlay of one live room for the anchor or for a viewer. It reads a LiveEntity from its
 * arguments and joins the RTC and RTM channels through LiveChatManager and RtmManager. Startup is
 * a chain of callbacks: onActivityCreated, fetchLiveUser, bindAnchor, loadLiveState,
 * fetchLiveStatus, then initRtc. RTM text is parsed into a LiveMessage and sent by its numeric
 * type to chat, heart, follow, background, notice, link-mic, moderation, free-time and gift
 * handlers, and the fragment sends those same types itself. The link-mic flow shares liveRole,
 * linkUid, linkSeconds, channelName and several Timers, and RTC, RTM and Timer callbacks reach the
 * views through runOnMain.
 */
package com.evnozo.Interlocution.fragement;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.meetsl.scardview.SCardView;
import com.opensource.svgaplayer.SVGAImageView;
import com.evnozo.Interlocution.LiveChatActivity;
import com.evnozo.Interlocution.LiveListActivity;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MVP.FansContributionList.View.FansRewardListActivity;
import com.evnozo.Interlocution.MVP.FansContributionList.model.FansContributionListBean;
import com.evnozo.Interlocution.MVP.FansContributionList.model.FansContributionModel;
import com.evnozo.Interlocution.MVP.giveFreeTime.View.GiveTimeUserListActivity;
import com.evnozo.Interlocution.MVP.giveFreeTime.Presenter.GiveTimePresenter;
import com.evnozo.Interlocution.MVP.liveGift.View.LiveGiftBottomActivity;
import com.evnozo.Interlocution.MVP.liveGift.presenter.GiftQueueManager;
import com.evnozo.Interlocution.MVP.liveGift.model.GiftItem;
import com.evnozo.Interlocution.MVP.liveGift.model.GiftState;
import com.evnozo.Interlocution.MarkVoiceActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.RechargeActivity;
import com.evnozo.Interlocution.WalletActivity;
import com.evnozo.Interlocution.adapter.ChatListAdapter;
import com.evnozo.Interlocution.adapter.ViewerListAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.LinkBalance;
import com.evnozo.Interlocution.api.LiveEventCallback;
import com.evnozo.Interlocution.api.LiveUser;
import com.evnozo.Interlocution.api.QiniuUploadResp;
import com.evnozo.Interlocution.api.parser.LiveMessageParser;
import com.evnozo.Interlocution.dao.AvatarDao;
import com.evnozo.Interlocution.entity.ConnectedUser;
import com.evnozo.Interlocution.entity.JoinInfo;
import com.evnozo.Interlocution.entity.LiveEntity;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.evnozo.Interlocution.entity.MarkNickName;
import com.evnozo.Interlocution.entity.MessageExtra;
import com.evnozo.Interlocution.entity.PayConfig;
import com.evnozo.Interlocution.entity.RtcQualityStats;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.AudioPermission;
import com.evnozo.Interlocution.utils.CacheDirUtils;
import com.evnozo.Interlocution.utils.CameraPermission;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.FullScreenDialogs;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.QiniuUploader;
import com.evnozo.Interlocution.utils.live.LiveChatManager;
import com.evnozo.Interlocution.utils.dialog.RemarkNickHelper;
import com.evnozo.Interlocution.utils.rtm.RtmManager;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.view.SixTextView;
import com.evnozo.core.log.Logger2;
import com.wapchief.likestarlibrary.like.TCHeartLayout;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Extends TakePhotoFragment so that gallery and camera results come back through takeSuccess and
 * takeFail, which upload the image picked in showImagePicker.
 */
public class LiveChannelFragment extends TakePhotoFragment {

    /**
     * Only matters for the anchor. loadLiveState reads the flag when bindAnchor runs after the
     * user lookup, so it must be set before that. When true, the anchor skips the live-status
     * request and calls initRtc directly.
     */
    public void setUseRtc(boolean f) {
        useRtc = f;
    }

    /**
     * 魔法音dialog
     */
    private LiveMagicVoieDialog liveMagicVoiceDialog;
    /**
     * 美颜设置dialog
     */
    private LiveBeautyDialog liveBeautyDialog;
    /**
     * 主播端为true时不请求直播状态，直接初始化RTC
     */
    private boolean useRtc;
    /**
     * Built by initGiftView from llGift and svgIv, and built again there whenever its views are
     * gone. onDestroy releases it and sets it to null.
     */
    private GiftQueueManager giftQueue;

    /**
     * 通话质量检测弹窗中的控件
     */
    private SCardView checkCallCard;
    /**
     * Filled by the "agora_check_quality" observer in bindRtcStatusViews. Each status code from 0
     * to 8 updates one of these views from remoteStats or localStats.
     */
    private TextView tvDisableStatus, tvQuality, tvNetStatus, tvAudioFrom;
    private TextView tvQualityM, tvNetStatusM, tvAudioFromM, tvRtcStatus, tvNetLinkM;
    private TextView tvClose;
    /**
     * Stays null until initRtc assigns it. It then forwards each speaking level to
     * chatManager.updateAudioVolume.
     */
    public LiveRoomActivity.AudioLevelListener audioLevelListener;

    /**
     * 连麦计时定时器；
     * */
    private Timer durationTimer;
    /**
     * 余额定时器；
     */
    private Timer balanceTimer;

    /**
     * Created lazily and reused by showNoMoneyDialog. It is dismissed by its close button, by
     * stopLianmai for a linked viewer, and after a successful recharge result in onActivityResult.
     */
    private Dialog noMoneyDialog;
    private ImageView noMoneyCloseView; //余额不足弹窗消失按钮；
    private Button payButton;
    private TextView noMoneyHint;
    /**
     * 连麦预弹窗；
     */
    private Dialog lianmaiPreDialog;
    /**
     * These views are bound once, when showLianmaiPreDialog first builds lianmaiPreDialog. Later
     * calls only refresh the avatars and the price.
     */
    private TextView lianmaiPreClose;
    private TextView lianmaiPreTitle;
    private CircleImageView lianmaiPreAnchorAvatar;
    private CircleImageView lianmaiPreViewerAvatar;
    private TextView lianmaiPrePrice;
    private TextView lianmaiPreComeOn;
    /**
     * 连麦uid
     */
    private int linkUid;
    /**
     * 连麦Nickname
     */
    private String linkNickname;
    /**
     * 连麦头像
     */
    private String linkAvatar;
    /**
     * 结束弹窗
     */
    private Dialog finishDialog;
    /**
     * 结束弹窗上控件：粉丝数，关注提示，关注按钮；
     */
    private TextView finishFansNum, finishTip;
    private Button finishFollowButton;
    /**
     * Built once by showWelfareDialog and closed only by its own button, because touches outside
     * the dialog are ignored.
     */
    private Dialog welfareDialog;
    /**
     *  动画进行中标记；
     */
    private boolean isStarAnimating;
    /**
     * isLmAnimating and isEnterAnimating block a second animation of the same banner. While a flag
     * is set, new messages are appended to lmQueue or enterQueue and played when the current
     * animation ends.
     */
    private boolean isLmAnimating;
    private boolean isEnterAnimating;
    /**
     * 上传图片时选中的本地路径；
     */
    private String pendingImagePath;
    /**
     * 连麦channel名字；
     */
    private String channelName;
    /**
     * 连麦提示音
     */
    private SoundPool soundPool;
    /**
     * The id returned by soundPool.load in playLianmaiSound. The load-complete listener plays this
     * id.
     */
    private int soundId;
    /**
     * 连麦时间（秒）；
     * */
    private int linkSeconds;
    /**
     * 通话质量检测Dialog；
     * */
    Dialog rtcStatusDialog;

    /**
     * Horizontal list of online viewers, fed by connectedUsers through viewerAdapter.
     */
    @BindView(R.id.list_viewer)
    RecyclerView listViewer;

    /**
     * Vertical chat list. Every displayed LiveMessage is added through chatAdapter.addMessage.
     */
    @BindView(R.id.list_channel)
    RecyclerView listChannel;

    //主播名称
    @BindView(R.id.tv_anchorName)
    TextView tvAnchorName;

    //礼物点击
    @BindView(R.id.iv_gift)
    ImageView ivGift;

    //图片点击
    @BindView(R.id.iv_imgAction)
    ImageView ivImgAction;
    //主播头像
    @BindView(R.id.anchorAvator)
    CircleImageView anchorAvator;
    //连麦
    @BindView(R.id.tv_lianMai)
    TextView tvLianMai;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.bottom_mongolia)
    View bottomMongolia;

    //聊天弹窗
    @BindView(R.id.tv_chat)
    TextView tvChat;
    /**
     * Made visible by loadFansRank only when the fans list has at least one entry.
     */
    @BindView(R.id.iv_rank_king)
    ImageView ivRankKing;
    @BindView(R.id.civ_rank)
    CircleImageView civRank;
    @BindView(R.id.tv_rank)
    TextView tvRank;

    /**
     * 左侧入场动画；
     * */
    @BindView(R.id.ll_animLeft)
    LinearLayout llAnimLeft;
    /**
     * Slide-in banner for ordinary entries. Entries with message role 3 animate tvEnterPolice
     * instead.
     */
    @BindView(R.id.enterLayout)
    LinearLayout enterLayout;
    @BindView(R.id.tv_enterUser)
    TextView tvEnterUser;
    @BindView(R.id.tv_enter_police)
    TextView tvEnterPolice;
    @BindView(R.id.iv_gradeEnter)
    ImageView ivGradeEnter;
    @BindView(R.id.v_fans_level_enter)
    SixTextView vFansLevelEnter;
    /**
     * Handed to giftQueue as its SVGA view, and set again before every gift is queued.
     */
    @BindView(R.id.svg_iv)
    SVGAImageView svgIv;

    //公告
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    //根据连麦不同的角色有所改变；
    @BindView(R.id.ll_chating_user)
    LinearLayout llChatingUser;
    @BindView(R.id.ll_bg_chating)
    LinearLayout llBgChating;
    @BindView(R.id.rl_cahting_master)
    RelativeLayout rlCahtingMaster;
    @BindView(R.id.civ_cahting_avatar_of_user)
    CircleImageView civCahtingAvatarOfUser;
    @BindView(R.id.tv_name_chating)
    TextView tvNameChating;
    @BindView(R.id.iv_my_edit)
    ImageView ivMyEdit;
    @BindView(R.id.iv_chating_level)
    ImageView ivChatingLevel;
    @BindView(R.id.v_fans_level_chating)
    SixTextView vFansLevelChating;
    /**
     * The container that a new GiftQueueManager is built on in initGiftView.
     */
    @BindView(R.id.ll_gift)
    LinearLayout llGift;
    //主播操作栏；
    @BindView(R.id.ll_broadcast_action)
    LinearLayout llBroadcastAction;
    //点击关闭；
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_give)
    TextView tvGive ;
    /**
     * Floats a heart on every heart message and on every anchor tap. It does this for repeat
     * senders too.
     */
    @BindView(R.id.heart_layout)
    TCHeartLayout heartLayout;
    @BindView(R.id.tv_action)
    TextView tvAction;
    /**
     * A tap anywhere on the root lights a heart through onHeartClick.
     */
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;
    //观众人数;
    @BindView(R.id.tv_num)
    TextView tvNum;
    //美颜
    @BindView(R.id.tv_beauty)
    TextView tvBeauty;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.tv_followed)
    TextView tvFollowed;
    //未读消息数
    @BindView(R.id.tv_unread)
    TextView tvUnread;

    /**
     * Shown to plain viewers (liveRole 0) while someone is linked. A tap opens the linked user's
     * card.
     */
    @BindView(R.id.lmUserLayout)
    RelativeLayout lmUserLayout;
    @BindView(R.id.lmUserAvator)
    CircleImageView lmUserAvator;
    @BindView(R.id.lmViewerAvator)
    CircleImageView lmViewerAvator;
    @BindView(R.id.lmAnchorAvator)
    CircleImageView lmAnchorAvator;
    /**
     * Welcome banner shown by showLmAnim when a new link starts.
     */
    @BindView(R.id.lmAnimLayout)
    RelativeLayout lmAnimLayout;
    @BindView(R.id.tv_lmUser)
    TextView tvLmUser;
    @BindView(R.id.iv_gradeStar)
    ImageView ivGradeStar;
    @BindView(R.id.tv_lmState)
    TextView tvLmState;
    /**
     * The link panel. updateLmLayout shows either the linked-user row or the anchor row depending
     * on liveRole.
     */
    @BindView(R.id.lmLayout)
    LinearLayout lmLayout;
    /**
     * Hang-up, mute, speaker and voice-change controls. They are shown only to the two link
     * parties, in handleRoleUpdate cases 1 and 2.
     */
    @BindView(R.id.lmActionLayout)
    LinearLayout lmActionLayout;
    @BindView(R.id.iv_lm)
    ImageView ivLm;
    //免费时长
    @BindView(R.id.tv_free)
    TextView tvFree;
    //提示免费时长
    @BindView(R.id.tv_tip_give_time)
    TextView tvTipGiveTime;

    /**
     * Banner for a user's first heart. It is animated by showStarLayout through starQueue.
     */
    @BindView(R.id.star_layout)
    LinearLayout starLayout;
    /**
     * Marks a heart banner whose sender had message role 2.
     */
    @BindView(R.id.lming)
    LinearLayout lming;
    @BindView(R.id.tv_starName)
    TextView tvStarName;
    @BindView(R.id.v_fans_level_star)
    SixTextView vFansLevelStar;
    //连麦操作；
    @BindView(R.id.tv_hangup)
    ImageView tvHangup;
    @BindView(R.id.iv_dis_audio)
    ImageView ivDisAudio;
    /**
     * Disabled while a headset is plugged in (see headsetReceiver), so the speaker cannot be
     * turned back on by hand.
     */
    @BindView(R.id.iv_out_audio)
    ImageView ivOutAudio;
    @BindView(R.id.iv_change_voice)
    ImageView ivChangeVoice;
    @BindView(R.id.tv_recharge)
    TextView tvRecharge;
    @BindView(R.id.rl_rank)
    RelativeLayout rlRank;
    @BindView(R.id.rl_msg)
    RelativeLayout rlMsg;
    /**
     * Shown only to the anchor. It opens the call-quality dialog built in initRtcStatusDialog.
     */
    @BindView(R.id.tv_rtc_check)
    TextView tvRtcCheck;

    /**
     * Draft text passed to LiveChatActivity and returned by it when the user closes without
     * sending. sendChatMessage clears it only after the server accepts the message.
     */
    private String chatContent;
    private TakePhoto takePhoto;
    /**
     * Host activity callback. It may be null, and most call sites check that before use.
     */
    private LiveEventCallback liveCallback;
    private ViewerListAdapter viewerAdapter;
    private ChatListAdapter chatAdapter;
    /**
     * Created in onActivityCreated. Nearly every handler and callback here uses it to send
     * messages, show toasts and drive the RTC engine.
     */
    private LiveChatManager chatManager;
    /**
     * True when liveEntity.getRole() is 1. Decides the anchor or viewer branches throughout, and
     * seeds liveRole.
     */
    private boolean isHost;
    private LiveEntity liveEntity;
    /**
     * 直播背景图
     */
    private String backgroundImage;
    /**
     * Starts from the server's watch_number in fetchLiveStatus. showViewerJoin adds one for every
     * entry message, even one from a uid already in connectedUsers.
     */
    private int viewerCount;
    // 当前用户信息；
    private LiveUser currentUser;
    // 主播信息
    private LiveUser anchorUser;
    /**
     * The 5-second on-mic check from startLinkCheckTimer. handleRoleUpdate case 2 cancels it once
     * the link is confirmed.
     */
    private Timer lmTimer;
    /**
     * Online users, deduplicated and removed through ConnectedUser equality. removeUser passes a
     * fresh object with only the uid set, so equality must rest on the uid. The anchor sends this
     * list to newcomers in sendUserList.
     */
    private ArrayList<ConnectedUser> connectedUsers = new ArrayList<>();
    /**
     * Three FIFO queues of banner messages waiting for the star, entry and link welcome
     * animations.
     */
    private LinkedList<LiveMessage> starQueue = new LinkedList<>();
    private LinkedList<LiveMessage> enterQueue = new LinkedList<>();
    private LinkedList<LiveMessage> lmQueue = new LinkedList<>();
    /**
     * Uids that have already sent a heart. Nothing here clears it, so a uid gets the star banner
     * and callback only once while the fragment lives.
     */
    private ArrayList<Integer> heartSenderIds = new ArrayList<>();
    /**
     * 0 观众，1 主播，2 连麦中的观众
     */
    private int liveRole = 0;
    /**
     * Default source tag. onActivityCreated replaces it with the argument stored under the empty
     * key by newInstance, and it is forwarded to the adapters, the follow call and the gift
     * screen.
     */
    private String pageSource = "livepage";
    /**
     *是否被禁言
     */
    private boolean isBanned = false;
    /**
     *是否静音；
     */
    private boolean isSilent = false;
    /**
     *是否使用扬声器播放*/
    private boolean isSpeakerOn = true;
    /**
     * Mirrors the beauty switch. applyBeauty sets it from preferences for the anchor, and the
     * beauty dialog's listener passes it into every level and style change.
     */
    private boolean beautyEnabled = false;
    /**
     * Call-quality figures filled only for the anchor by the RTC callbacks in initRtc and shown in
     * the quality dialog. stopLianmai replaces remoteStats with a fresh object.
     */
    private RtcQualityStats remoteStats = new RtcQualityStats();
    private RtcQualityStats localStats = new RtcQualityStats();
    /**
     * Handles the follow-update broadcast, the exit broadcast and headset plug events. It is
     * registered in registerHeadsetReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                // follow() sends this action without a "follow" extra, so the default of true
                // selects the follow branch for broadcasts sent from this fragment.
                case "com.octinn.updateaccompany":
                    if (chatManager == null || currentUser == null || liveEntity == null) {
                        return;
                    }
                    // A missing uid reads as 0, which matches the anchor only if the anchor uid is
                    // also 0.
                    int uid = intent.getIntExtra("uid", 0);
                    if (intent.getBooleanExtra("follow", true)) {
                        if (uid == liveEntity.getAnchorUid()) {
                            if (anchorUser != null) {
                                anchorUser.setFollowed(Boolean.valueOf(true));
                            }
                            if (!isHost) {
                                tvFollow.setVisibility(View.GONE);
                                tvFollowed.setVisibility(View.VISIBLE);
                            }
                        }
                        // Announces the follow as type 3 carrying the followed uid in toUid.
                        // handleRtmMessage adds a type 3 message to the chat only on the client
                        // whose id equals that toUid.
                        LiveMessage followMessage = new LiveMessage();
                        followMessage.setType(3);
                        followMessage.setFromUid(currentUser.getId().intValue());
                        followMessage.setToUid(uid);
                        followMessage.setNickname(currentUser.getNickname());
                        followMessage.setContent("");
                        attachChannelInfo(followMessage);
                        chatManager.sendMessage(followMessage);
                        break;
                    }
                    // The unfollow branch only restores the follow button for the anchor and sends
                    // no message.
                    if (uid == liveEntity.getAnchorUid()) {
                        if (anchorUser != null) {
                            anchorUser.setFollowed(Boolean.valueOf(false));
                        }
                        if (!isHost) {
                            tvFollow.setVisibility(View.VISIBLE);
                            tvFollowed.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "com.octinn.exitlive":
                    endLive("");
                    break;
                // State 1 means a headset was plugged in: the speaker is turned off and its button
                // is disabled. State 0 turns the speaker back on and enables the button. Any other
                // state changes nothing.
                case "android.intent.action.HEADSET_PLUG":
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        Logger2.i(logTag, "");
                        if (chatManager == null) {
                            return;
                        }
                        chatManager.setEnableSpeaker(false);
                        isSpeakerOn = false;
                        refreshSpeakerIcon();
                        ivOutAudio.setEnabled(false);
                        break;
                    }
                    if (state == 0) {
                        Logger2.i(logTag, "");
                        if (chatManager == null) {
                            return;
                        }
                        chatManager.setEnableSpeaker(true);
                        isSpeakerOn = true;
                        ivOutAudio.setEnabled(true);
                        refreshSpeakerIcon();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private final int slot0 = 0;
    private final int slot1 = 1;
    private final int slot2 = 2;
    private final int slot3 = 3;
    private final int slot4 = 4;
    private final int slot5 = 5;
    private final int slot6 = 6;
    private final int slot7 = 7;
    private final int slot8 = 8;
    /**
     * 观众列表/聊天列表点击用户赠送免费时长
     */
    private GiveTimeListener giveTimeListener = new GiveTimeListener() {
        @Override
        public void onGiveTime(LiveUser user) {
            if (liveEntity == null || liveEntity.getChannel() == null || user == null) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            ApiClient.getGiveTimeInfo(0, 1, liveEntity.getChannel(), "", new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(int i, ApiResponse response) {
                    if (getActivity() == null || getActivity().isFinishing() || response == null) {
                        return;
                    }
                    // The remaining giveable time from the reply is shown in the give dialog as a
                    // string.
                    int surplusTime = Integer.parseInt(response.getString("surplus_give_time"));
                    chatAdapter.dismissDialog();
                    viewerAdapter.dismissDialog();
                    sendFreeTimeGift(user, "" + surplusTime);
                }

                @Override
                public void onError(ApiException me) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // On failure the give dialog still opens, with "0" as the remaining time,
                    // after the error toast.
                    chatAdapter.dismissDialog();
                    viewerAdapter.dismissDialog();
                    chatManager.showToast(me.getMessage());
                    sendFreeTimeGift(user, "0");
                }

                @Override
                public void onStart() {

                }
            });
        }
    };
    private String logTag = LiveChannelFragment.class.getName();
    /**
     * 为true时忽略下一次成员加入回调
     */
    private boolean skipNextMemberJoin = false;
    /**
     * Main-looper handler behind runOnMain and the delayed second chime in playLianmaiSound.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The linkSeconds value at the moment linkLimitSeconds was last fetched. Time left is
     * linkLimitSeconds - (linkSeconds - lastLinkSeconds). For example, a limit of 600 fetched at
     * second 100 leaves 180 at second 520, and that tick opens the recharge dialog.
     */
    private int lastLinkSeconds = 0;
    /**
     * Link seconds allowed from the last fetch. It sets the balance timeout in
     * scheduleBalanceTimeout and feeds the 180-second warning in startLinkTimer.
     */
    private int linkLimitSeconds = 0;
    /**
     * Link price as an integer in hundredths. It is divided by 100 for display and for the
     * recharge screen, so 250 becomes 2.5.
     */
    private int price = 0;
    /**
     * Agreement tick in the link-rules dialog. onNoMicConfirm does nothing until it is true.
     */
    private boolean isMicAgreed = false;
    private String noMicTemplate = "";
    /**
     * RTM channel listener passed to RtmManager.joinChannel in initRtc. Message text is handled on
     * the main thread because the handlers touch views.
     */
    final RtmChannelListener rtmListener = new RtmChannelListener() {
        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
            Logger2.d(logTag, "onMessageReceived" + message.getServerReceivedTs());
            if (message != null && !TextUtils.isEmpty(message.getText())) {
                runOnMain(() -> handleRtmMessage(message.getText()));
            }
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            // Consumes exactly one join event when skipNextMemberJoin is set.
            if (skipNextMemberJoin) {
                skipNextMemberJoin = false;
                return;
            }
            if (getActivity() == null || getActivity().isFinishing() || member == null) {
                return;
            }
            // The check below fires only during a link when the member who joined is the other
            // link party: the linked uid when this client is the anchor, or the anchor when this
            // client is the linked viewer (liveRole 2).
            Logger2.d(logTag, "onMemberJoined" + member.getUserId());
            // 连麦中的对方重新加入频道时，同步当前连麦时长
            if (MyApplication.isLinking && !TextUtils.isEmpty(member.getUserId())
                    && (isHost && member.getUserId().equals("" + linkUid)
                    || liveRole == 2 && member.getUserId().equals("" + liveEntity.getAnchorUid()))) {
                // Type 15 carries the current link duration. On arrival handleRoleUpdate passes it
                // to startLinkTimer, so the peer's clock continues from this count, and a nonzero
                // duration skips the welcome animation.
                LiveMessage durationMessage = new LiveMessage();
                durationMessage.setType(15);
                durationMessage.setLinkDuration(linkSeconds);
                durationMessage.setFromUid(Integer.parseInt(member.getUserId()));
                chatManager.sendMessage(durationMessage);
            }
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            if (member == null || TextUtils.isEmpty(member.getUserId())
                    || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Logger2.d(logTag, "onMemberLeft" + member.getUserId());
            // A member who leaves the RTM channel is dropped from the viewer list. If the member
            // was the anchor's link partner, the link is ended as well (see removeUser).
            runOnMain(() -> removeUser(Integer.parseInt(member.getUserId())));
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {}

        @Override
        public void onMemberCountUpdated(int count) {}
    };

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public LiveChannelFragment() {
    }

    /**
     * Stores pageSource under the empty key and the entity under "liveEntity". onActivityCreated
     * reads both back with the same keys.
     */
    public static LiveChannelFragment newInstance(LiveEntity liveEntity, String pageSource){
        LiveChannelFragment liveChannelFragment = new LiveChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("",pageSource);
        bundle.putSerializable("liveEntity",liveEntity);
        liveChannelFragment.setArguments(bundle);
        return liveChannelFragment;
    }
    public void setLiveCallback(LiveEventCallback liveCallback) {
        this.liveCallback = liveCallback;
    }

    /**
     * Inflates with a null parent, binds the views with ButterKnife and registers the two gift
     * event observers. Room setup waits for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_live_channel,null);
        ButterKnife.bind(this,view);
        observeGiveSuccess();
        observeLiveGifts();
        if (getActivity() == null || getActivity().isFinishing()) {
            return view;
        }
        return view;
    }
    /**=======================生命周期====================================*/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Gift events posted on "live_gift" get the current user's avatar, and the user's nickname
     * when none is set. They are broadcast on the channel and also shown locally through
     * onGiftReceived.
     */
    private void observeLiveGifts() {
        LiveEventBusUtils.observeEvent(LiveMessage.class, "live_gift", this, liveMessage -> {
            if (getActivity() == null || getActivity().isFinishing() || chatManager == null || liveMessage == null) {
                return null;
            }
            liveMessage.setAvatar(currentUser.getAvatar());
            if (TextUtils.isEmpty(liveMessage.getNickname())) {
                liveMessage.setNickname(currentUser.getNickname());
            }
            chatManager.sendMessage(liveMessage);
            runOnMain(() -> onGiftReceived(liveMessage));
            return null;
        });
    }

    /**
     * Messages posted on "live_give_success" are forwarded to the channel unchanged.
     */
    private void observeGiveSuccess() {
        LiveEventBusUtils.observeEvent(LiveMessage.class, "live_give_success", this, liveMessage -> {
            if (getActivity() == null || getActivity().isFinishing() || chatManager == null || liveMessage == null) {
                return null;
            }
            chatManager.sendMessage(liveMessage);
            return null;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Setup order matters here. initGiftView must run before setSentToMe because giftQueue is null
     * until then. chatManager must exist before registerHeadsetReceiver, initViews and
     * fetchLiveUser, whose listeners and callbacks use it. With no entity the method returns
     * before any of this.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            pageSource = bundle.getString("");
            liveEntity = (LiveEntity) bundle.getSerializable("liveEntity");
        }
        if(liveEntity == null){
            return;
        }
        isHost = liveEntity.getRole() == 1;
        initGiftView();
        if (isHost) {
            liveRole = 1;
            giftQueue.setSentToMe(true);
        } else {
            liveRole = 0;
        }
        takePhoto = getTakePhoto();
        chatManager = new LiveChatManager();
        registerHeadsetReceiver();
        getTakePhoto();
        initViews();
        // Starts the async chain that loads users and then joins the room: fetchLiveUser,
        // bindAnchor, loadLiveState.
        fetchLiveUser();
        // 获取粉丝榜
        loadFansRank();
    }
    /**
     * Called from onActivityCreated, where the activity is attached. onDestroy unregisters the
     * receiver.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.octinn.exitlive");
        filter.addAction("com.octinn.updateaccompany");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        getActivity().registerReceiver(headsetReceiver, filter);
    }

    /**
     * Builds the call-quality dialog once. The size and center gravity are written to the window
     * attributes object it returns.
     */
    private void initRtcStatusDialog() {
        View rtcStatusView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_rtc_status, null, false);
        bindRtcStatusViews(rtcStatusView);
        rtcStatusDialog = FullScreenDialogs.Companion.createFullScreenDialog(getActivity(), rtcStatusView);
        WindowManager.LayoutParams params = rtcStatusDialog.getWindow().getAttributes();
        params.width = DensityUtils.dp2px(getActivity(), 220.0F);
        params.height = DensityUtils.dp2px(getActivity(), 326.0F);
        params.gravity = Gravity.CENTER;
    }

    /**
     * Binds the dialog views and subscribes to "agora_check_quality". The RTC callbacks in initRtc
     * post a code there after updating the stats, and the code chosen picks which view is
     * refreshed from which stats object.
     */
    @SuppressLint("NewApi")
    private void bindRtcStatusViews(View rtcStatusView) {
        checkCallCard = rtcStatusView.findViewById(R.id.scard_check_call);
        tvDisableStatus = rtcStatusView.findViewById(R.id.tv_disable_status);
        tvQuality = rtcStatusView.findViewById(R.id.tv_quality);
        tvNetStatus = rtcStatusView.findViewById(R.id.tv_net_status);
        tvAudioFrom = rtcStatusView.findViewById(R.id.tv_audio_from);
        tvQualityM = rtcStatusView.findViewById(R.id.tv_quality_m);
        tvNetStatusM = rtcStatusView.findViewById(R.id.tv_net_status_m);
        tvAudioFromM = rtcStatusView.findViewById(R.id.tv_audio_from_m);
        tvRtcStatus = rtcStatusView.findViewById(R.id.tv_rtc_status);
        tvNetLinkM = rtcStatusView.findViewById(R.id.tv_net_link_m);
        tvClose = rtcStatusView.findViewById(R.id.close);
        tvClose.setOnClickListener(this::dismissRtcStatus);
        LiveEventBusUtils.observeEvent(Integer.class, "agora_check_quality",this, status -> {
            if (status == null || getActivity() == null || getActivity().isFinishing()) {
                return null;
            }
            switch (status) {
                case 0:
                    tvDisableStatus.setVisibility(remoteStats.isMuted() ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    tvQuality.setText("" + remoteStats.getAudioQuality());
                    break;
                case 2:
                    // Tx and rx qualities are joined with nothing between them, so tx 1 and rx 2
                    // display as "12".
                    String txt = "" + remoteStats.getTxQuality() + "" + remoteStats.getRxQuality();
                    tvNetStatus.setText(txt);
                    break;
                case 3:
                    tvAudioFrom.setText("" + remoteStats.getAudioRoute());
                    break;
                case 4:
                    tvQualityM.setText("" + localStats.getAudioQuality());
                    break;
                case 5:
                    String rtxt = "" + localStats.getTxQuality() + "" + localStats.getRxQuality();
                    tvNetStatusM.setText(rtxt);
                    break;
                case 6:
                    tvAudioFromM.setText("" + localStats.getAudioRoute());
                    break;
                case 7:
                    tvRtcStatus.setText(localStats.getLocalAudioState() + "(" + localStats.getLocalAudioError() + ")");
                    break;
                case 8:
                    tvNetLinkM.setText(localStats.getConnectionState() + "(" + localStats.getConnectionReason() + ")");
                    break;
                default:
                    break;
            }
            return null;
        });
    }

    /**
     * Click handler for the close view in the quality dialog.
     */
    final void dismissRtcStatus(View view) {
        if (!getActivity().isFinishing()) {
            rtcStatusDialog.dismiss();
        }
    }

    /**
     * 获取粉丝榜;
     * */
    private void loadFansRank() {
        // Loads the anchor's fans list for the rank badge. If the list is missing or empty, get(0)
        // throws, and the empty catch leaves civRank unchanged.
        new FansContributionModel().loadFansList("" + liveEntity.getAnchorUid(), new ApiCallback<FansContributionListBean>() {
            @Override
            public void onSuccess(int i, FansContributionListBean fansContributionListBean) {
                if (getActivity() == null || getActivity().isFinishing() || fansContributionListBean == null) {
                    return;
                }
                try {
                    if (fansContributionListBean.getData() != null && fansContributionListBean.getData().getList() != null
                            && fansContributionListBean.getData().getList().size() != 0) {
                        ivRankKing.setVisibility(View.VISIBLE);
                    } else {
                        ivRankKing.setVisibility(View.GONE);
                    }
                    Glide.with(getActivity())
                            .load(((FansContributionListBean.FansItem) fansContributionListBean.getData().getList().get(0)).getAvatar())
                            .centerCrop().dontAnimate().into(civRank);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {
            }
        });

    }
    /**
     * Called once the room is confirmed: from fetchLiveStatus on status "0", or directly for an
     * anchor with useRtc. It registers the RTM logout observer, initializes the engine with the
     * handler below, joins the RTC channel by live type, joins RTM, and applies beauty for the
     * anchor.
     */
    private void initRtc() {
        if (getActivity() == null) {
            return;
        }
        LiveEventBusUtils.observeStringEvent("agora_login_fail",this, error -> {
            if(getActivity() == null || getActivity().isFinishing() || TextUtils.isEmpty(error)){
                return null;
            }
            // The "agora_is_logout" error ends the live with the "rtm_logout" reason after telling
            // the user the account logged in on another device.
            if(error.equals("agora_is_logout")){
                chatManager.showToast("您的账号已在另一台设备登录");
                endLive("rtm_logout");
            }
            return null;
        });
        // The quality callbacks below act only when the entity role is 1, the anchor. Work that
        // touches views or sends entry and link messages is posted through runOnMain.
        chatManager.init(getActivity(), liveEntity.getLiveType(), buildEncoderConfig(liveEntity), new IRtcEngineEventHandler() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onUserMuteAudio(int uid, boolean muted) {
                        Logger2.i(logTag, "onUserMuteAudio:" + uid);
                        if (liveEntity == null || liveEntity.getRole() != 1) {
                            return;
                        }
                        // Events for the current user's own uid go into localStats. Every other
                        // uid goes into remoteStats.
                        if (Objects.equals(uid, MyApplication.getInstance().getCurrentUser().getUid())) {
                            localStats.setMuted(muted);
                        } else {
                            remoteStats.setMuted(muted);
                        }
                        LiveEventBusUtils.postIntEvent("agora_check_quality", 0);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
                        Logger2.i(logTag, "onRemoteAudioStats:" + stats.uid);
                        if (liveEntity == null || liveEntity.getRole() != 1) {
                            return;
                        }
                        if (Objects.equals(stats.uid, MyApplication.getInstance().getCurrentUser().getUid())) {
                            localStats.setAudioStats(stats);
                            LiveEventBusUtils.postIntEvent("agora_check_quality", 4);
                        } else {
                            remoteStats.setAudioStats(stats);
                            LiveEventBusUtils.postIntEvent("agora_check_quality", 1);
                        }
                    }

                    @Override
                    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                        // For state 1, on the anchor's uid, in a video room (live type 1), the
                        // remote view is set up and handed to liveCallback.
                        if (state == 1) {
                            runOnMain(() -> {
                                if (liveEntity.getAnchorUid() != uid) {
                                    return;
                                }
                                if(liveCallback != null && chatManager.getRemoteView() != null && liveEntity.getLiveType() == 1){
                                    chatManager.setupRemoteVideo(uid);
                                    liveCallback.onRemoteVideo(chatManager.getRemoteView());
                                }
                            });
                        }
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                        if (liveEntity == null || liveEntity.getRole() != 1) {
                            return;
                        }
                        // A uid of 0 is treated as the local user. The code posted (5 or 2) picks
                        // which dialog row is refreshed.
                        if (uid == 0) {
                            localStats.setTxQuality(txQuality);
                            localStats.setRxQuality(rxQuality);
                            LiveEventBusUtils.postIntEvent("agora_check_quality", 5);
                        } else {
                            remoteStats.setTxQuality(txQuality);
                            remoteStats.setRxQuality(rxQuality);
                            LiveEventBusUtils.postIntEvent("agora_check_quality", 2);
                        }
                    }

                    @Override
                    public void onAudioRouteChanged(int routing) {
                        Logger2.i(logTag, "onAudioRouteChanged:" + routing);
                        if (liveEntity == null || liveEntity.getRole() != 1) {
                            return;
                        }
                        localStats.setAudioRoute(routing);
                        LiveEventBusUtils.postIntEvent("agora_check_quality", 6);
                    }

                    @Override
                    public void onLocalAudioStateChanged(int state, int error) {
                        Logger2.i(logTag, "onLocalAudioStateChanged:" + state + "|error:" + error);
                        if (liveEntity == null || liveEntity.getRole() != 1) {
                            return;
                        }
                        localStats.setLocalAudioState(state);
                        localStats.setLocalAudioError(error);
                        LiveEventBusUtils.postIntEvent("agora_check_quality",7);
                    }

                    @Override
                    public void onConnectionStateChanged(int state, int reason) {
                        Logger2.i(logTag, "onConnectionStateChanged:" + state + "|reason:" + reason);
                        if (liveEntity == null || liveEntity.getRole() != 1) {
                            return;
                        }
                        localStats.setConnectionState(state);
                        localStats.setConnectionReason(reason);
                        LiveEventBusUtils.postIntEvent("agora_check_quality", 8);
                    }

                    // The anchor reports live status 1 to the server and hands the remote view
                    // over in video rooms. A logged-in viewer sends a type 9 entry message and
                    // runs onViewerJoin locally, so the viewer's own entry banner and count
                    // update.
                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        super.onJoinChannelSuccess(channel, uid, elapsed);
                        runOnMain(() -> {
                            if (isHost) {
                                ApiClient.updateLiveStatus(liveEntity.getChannel(), 1, null);
                                if (liveCallback != null && chatManager.getRemoteView() != null && liveEntity.getLiveType() == 1) {
                                    liveCallback.onRemoteVideo(chatManager.getRemoteView());
                                }
                            }
                            if(liveCallback!=null) {
                                liveCallback.onJoinChannel(channel, uid);
                            }
                            if (currentUser == null) {
                                return;
                            }
                            if (!isHost) {
                                LiveMessage enterMessage = new LiveMessage();
                                enterMessage.setType(9);
                                enterMessage.setNickname(currentUser.getNickname());
                                enterMessage.setFromUid(currentUser.getId().intValue());
                                enterMessage.setToUid(uid);
                                enterMessage.setAvatar(currentUser.getAvatar());
                                attachChannelInfo(enterMessage);
                                chatManager.sendMessage(enterMessage);
                                onViewerJoin(enterMessage);
                            }
                        });
                    }

                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        super.onUserJoined(uid, elapsed);
                    }

                    // After a reconnect, type 17 makes other clients re-add this user with
                    // addOnlineUser, with no entry banner and no count increase.
                    @Override
                    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                        super.onRejoinChannelSuccess(channel, uid, elapsed);
                        Logger2.e(logTag, "onRejoinChannelSuccess");
                        LiveMessage rejoinMessage = new LiveMessage();
                        rejoinMessage.setType(17);
                        rejoinMessage.setNickname(currentUser.getNickname());
                        rejoinMessage.setFromUid(currentUser.getId().intValue());
                        rejoinMessage.setToUid(uid);
                        rejoinMessage.setAvatar(currentUser.getAvatar());
                        attachChannelInfo(rejoinMessage);
                        chatManager.sendMessage(rejoinMessage);
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                        super.onUserOffline(uid, reason);
                        // Offline events with reason 2 are ignored, so that case never reaches
                        // handleUserOffline.
                        if (reason == 2) {
                            return;
                        }
                        runOnMain(() -> handleUserOffline(uid, reason));
                    }

                    @Override
                    public void onClientRoleChanged(int oldRole, int newRole) {
                        super.onClientRoleChanged(oldRole, newRole);
                        // Ignored while a link is running (linkSeconds above 0). For a viewer
                        // trying to go on mic (liveRole 2), only a change from role 2 to role 1
                        // counts as success, the same roles startLinkState and resetToAudience
                        // set. Any other change reverts the viewer to audience.
                        runOnMain(() -> {
                            //如果正在连麦，则不作操作；
                            if (linkSeconds > 0) {
                                return;
                            }
                            Logger2.d(logTag, "onClientRoleChanged");
                            if (liveRole == 2) {
                                if (!(oldRole == 2 && newRole == 1)) {
                                    resetToAudience();
                                    return;
                                }
                                //上麦成功，通知频道；
                                LiveMessage linkMessage = new LiveMessage();
                                // Announces the new link to the channel as type 6 with linkUid set
                                // to this user. It is also handled locally: toUid is 0 and
                                // linkDuration is 0, so handleRoleUpdate runs with the welcome
                                // animation and balance checks.
                                linkMessage.setType(6);
                                linkMessage.setFromUid(currentUser.getId().intValue());
                                linkMessage.setLinkUid(currentUser.getId().intValue());
                                linkMessage.setNickname(currentUser.getNickname());
                                linkMessage.setChannel(channelName);
                                linkMessage.setLinkAvatar(currentUser.getAvatar());
                                attachChannelInfo(linkMessage);
                                chatManager.sendMessage(linkMessage);
                                onLinkMessage(linkMessage);
                            }
                        });
                    }

                    @Override
                    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                        super.onLeaveChannel(stats);
                    }

                    @Override
                    public void onConnectionLost() {
                        super.onConnectionLost();
                        runOnMain(() -> showConnectionLost());
                    }

                    @Override
                    public void onError(int err) {
                        super.onError(err);
                        runOnMain(() -> handleRtcError(err));
                    }
                }
        );
        chatManager.setChannel(liveEntity.getChannel());
        audioLevelListener = speaking -> chatManager.updateAudioVolume(speaking);
        // Without a logged-in user neither the RTC nor the RTM channel is joined. Live type 1
        // joins as video and type 2 as audio; any other type joins no RTC channel.
        if (currentUser != null) {//未登录时无currentUser
            switch (liveEntity.getLiveType()) {
                case 1:
                    chatManager.joinVideoChannel(liveEntity.getChannel(), liveEntity.getRole(), liveEntity.getToken(), currentUser.getId().intValue());
                    break;
                case 2:
                    chatManager.joinAudioChannel(liveEntity.getChannel(), liveEntity.getRole(), liveEntity.getToken(), currentUser.getId().intValue());
                    break;
                default:
                    break;
            }
            //==========加入RTM频道==========
            RtmManager.getInstance().joinChannel(liveEntity.getChannel(), rtmListener, () -> {
                        // On RTM join success, a message that chatManager queued while waiting for
                        // the join is sent now and then cleared. pendingMessage is a single field,
                        // so it holds at most one message.
                        runOnMain(() -> {
                            // 加入成功后补发等待中的消息
                            if (chatManager.waitingRtmJoin) {
                                chatManager.waitingRtmJoin = false;
                                if (chatManager.pendingMessage != null) {
                                    chatManager.sendMessage(chatManager.pendingMessage);
                                    chatManager.pendingMessage = null;
                                }
                            }
                        });
                        return null;
                    },
                    code -> {
                        // On RTM join failure, the live ends with the error code as its reason,
                        // the host is told, and the RTM channel is left.
                        runOnMain(() -> {
                            endLive("" + code);
                            liveCallback.onLiveError("" + code);
                            RtmManager.getInstance().leaveChannel(() -> null, c -> null);
                        });
                        return null;
                    });
        }
        if (isHost) {
            applyBeauty();
        }
    }

    /**
     * Maps the entity's integer frame rate onto the SDK enum. Values other than 1, 7, 10, 24 and
     * 30 fall back to 15 fps, so 20 becomes 15. Orientation 1 is fixed landscape, 2 is fixed
     * portrait, and anything else is adaptive.
     */
    private VideoEncoderConfiguration buildEncoderConfig(LiveEntity liveEntity) {
        int width = liveEntity.getWidth();
        int height = liveEntity.getHeight();
        int frameRate = liveEntity.getFrameRate();
        int bitrate = liveEntity.getBitrate();
        int orientationMode = liveEntity.getOrientationMode();
        VideoEncoderConfiguration.FRAME_RATE managerFrameRate;
        switch (frameRate) {
            case 1:
                managerFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
                break;
            case 7:
                managerFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
                break;
            case 10:
                managerFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
                break;
            case 24:
                managerFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
                break;
            case 30:
                managerFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
                break;
            default:
                managerFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                break;
        }
        VideoEncoderConfiguration.ORIENTATION_MODE videoOrientationMode;
        switch (orientationMode) {
            case 1:
                videoOrientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
                break;
            case 2:
                videoOrientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                break;
            default:
                videoOrientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
                break;
        }
        VideoEncoderConfiguration.VideoDimensions sdkVideoDimensions = new VideoEncoderConfiguration.VideoDimensions(width, height);
        return new VideoEncoderConfiguration(sdkVideoDimensions, managerFrameRate, bitrate, videoOrientationMode);
    }


    /**
     * Reads the saved beauty settings and applies them only when the saved switch is on.
     * beautyEnabled stays false otherwise, and the beauty dialog later passes that value along.
     */
    private void applyBeauty() {
        boolean enabled = PrefUtils.isBeautyOn();
        int contrast = PrefUtils.getBeautyStyle();
        float lightening = PrefUtils.getLighteningLevel();
        float smoothness = PrefUtils.getSmoothnessLevel();
        float redness = PrefUtils.getRednessLevel();
        if (enabled) {
            beautyEnabled = true;
            BeautyOptions beautyOptions = new BeautyOptions(contrast, lightening, smoothness, redness);
            chatManager.setBeautyOptions(beautyOptions);
            chatManager.enableBeauty(true);
        }
    }

    /**
     * Registers the give handler on the shared GiveTimePresenter.instance, replacing any previous
     * one, then shows the dialog with the remaining time. When the server answers status "0", a
     * type 14 message goes to the viewer, whose client shows the free-time tip and refreshes its
     * balance.
     */
    private void sendFreeTimeGift(final LiveUser viewerUser, final String surplusTime) {
        if (viewerUser == null) {
            return;
        }
        GiveTimePresenter.instance.setOnGiveListener(time -> ApiClient.giveFreeTime("" + viewerUser.getId(), liveEntity.getChannel(), time,
                new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(int i, ApiResponse response) {
                        if (response == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        GiveTimePresenter.instance.dismiss();
                        if (!TextUtils.isEmpty(response.getString("message"))) {
                            chatManager.showToast(response.getString("message"));
                        }
                        if (response.getString("status").equals("0")) {
                            LiveMessage tmpMessage = new LiveMessage();
                            tmpMessage.setToUid(viewerUser.getId().intValue());
                            tmpMessage.setGiveTime(time);
                            tmpMessage.setType(14);
                            chatManager.sendMessage(tmpMessage);
                        }
                    }

                    @Override
                    public void onError(ApiException me) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        chatManager.showToast(me.getMessage());
                        GiveTimePresenter.instance.dismiss();
                    }

                    @Override
                    public void onStart() {

                    }
                }));
        if (getActivity() != null && !getActivity().isFinishing()) {
            GiveTimePresenter.instance.show(getActivity(), "" + surplusTime, viewerUser);
        }
    }

    /**
     * 礼物动画控件不可用时重新创建；
     * */
    private void initGiftView() {
        // A new queue is built when there is none, when its views are missing, or when the gift
        // view has no context. The new queue gets svgIv and is started.
        if(giftQueue == null || giftQueue.getGiftView() == null||giftQueue.getGiftView().getContext() == null||giftQueue.getSvgaView() == null){
            giftQueue = new GiftQueueManager(llGift);
            giftQueue.setSvgaView(svgIv);
            giftQueue.start();
        }
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        // The quality dialog is built before the lists because its observer must be in place
        // before the RTC callbacks start posting codes.
        initRtcStatusDialog();
        lmLayout.setVisibility(View.GONE);
        adjustLayoutForSmallScreen();

        //观众列表；
        LinearLayoutManager viewerLayoutManager = new LinearLayoutManager(getActivity());
        viewerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listViewer.setLayoutManager(viewerLayoutManager);
        //聊天列表；
        LinearLayoutManager chatLayoutManager = new LinearLayoutManager(getActivity());
        chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listChannel.setLayoutManager(chatLayoutManager);

        viewerAdapter = new ViewerListAdapter(getActivity(), listViewer);
        viewerAdapter.setChannel(liveEntity.getChannel());
        viewerAdapter.setPageSource(pageSource);
        viewerAdapter.setHost(Boolean.valueOf(isHost));
        // Action 1 sends type 11 when toggle is true and type 13 when false, and action 2 sends
        // type 12. These are the ban, unban and kick types that handleRtmMessage applies on the
        // target's client. Other actions leave the type unset.
        viewerAdapter.setOnUserActionListener(new ViewerListAdapter.OnUserActionListener() {
            @Override
            public void onUserAction(int uid, int action, boolean toggle) {
                LiveMessage lm = new LiveMessage();
                lm.setToUid(uid);
                switch (action) {
                    case 1:
                        lm.setType(toggle ? 11 : 13);
                        break;
                    case 2:
                        lm.setType(12);
                        break;
                    default:
                        break;
                }
                chatManager.sendMessage(lm);
            }

            @Override
            public void onError(ApiException me) {
                chatManager.showToast(me.getMessage());
            }
        });
        viewerAdapter.setChannelListener(giveTimeListener);
        listViewer.setAdapter(viewerAdapter);
        //====聊天列表=======
        chatAdapter = new ChatListAdapter(getActivity(), listChannel);
        chatAdapter.setChannel(liveEntity.getChannel());
        chatAdapter.setPageSource(pageSource);
        chatAdapter.setHost(isHost);
        // The same action-to-type mapping as the viewer list, for user cards opened from chat
        // rows.
        chatAdapter.setOnUserActionListener(new ViewerListAdapter.OnUserActionListener() {
            @Override
            public void onUserAction(int uid, int action, boolean toggle) {
                LiveMessage lm = new LiveMessage();
                lm.setToUid(uid);
                switch (action) {
                    case 1:
                        lm.setType(toggle ? 11 : 13);
                        break;
                    case 2:
                        lm.setType(12);
                        break;
                    default:
                        break;
                }
                chatManager.sendMessage(lm);
            }

            @Override
            public void onError(ApiException me) {
                chatManager.showToast(me.getMessage());
            }
        });
        chatAdapter.setChannelListener(giveTimeListener);
        listChannel.setAdapter(chatAdapter);
        //点击未读消息，滚动到底部
        tvUnread.setOnClickListener(this::scrollChatToBottom);

        // Counts above 99 show "99+", so 150 shows "99+" while 7 shows "7". A count of 0 hides the
        // badge.
        chatAdapter.setUnreadCountListener(unreadLength -> {
            // 设置未读信息个数
            if (unreadLength == 0) {
                tvUnread.setVisibility(View.GONE);
            } else {
                tvUnread.setVisibility(View.VISIBLE);
                tvUnread.setText("" + (unreadLength > 99 ? "99+" : unreadLength) + "");
            }
        });
        //滚动到最底部时去除未读信息
        listChannel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Reaching the bottom of the chat clears the unread count.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isAtBottom(recyclerView)) {
                    chatAdapter.clearUnread();
                }
            }
        });

        //初始提示信息；
        LiveMessage chatTips = new LiveMessage();
        // Two local tip lines that differ for anchor and viewer. They are added to the chat and
        // never sent.
        LiveMessage liveAble = new LiveMessage();
        chatTips.setNickname("");
        liveAble.setNickname("");
        if (isHost) {
            chatTips.setContent("用户发的图片点击即可打开");
            liveAble.setContent("");
        } else {
            chatTips.setContent("提倡文明用语，和平交流");
            liveAble.setContent("主播结束连麦后才可以成功抢麦哦~");
        }
        chatAdapter.addMessage(isAtBottom(listChannel), chatTips);
        chatAdapter.addMessage(isAtBottom(listChannel), liveAble);
        // INVISIBLE rather than GONE keeps the link button's space in the layout for the anchor.
        tvLianMai.setVisibility(isHost ? View.INVISIBLE : View.VISIBLE);
        ivClose.setOnClickListener(this::onBackClick);
        tvGive.setOnClickListener(this::onGiveTimeClick);
        //主播操作栏
        llBroadcastAction.setVisibility(isHost ?View.VISIBLE :View.GONE);
        // Video rooms (type 1) show the beauty button, and tvAction switches the camera. Audio
        // rooms (type 2) hide beauty, and tvAction picks a background image (see onActionClick).
        switch (liveEntity.getLiveType()){
            case 1:
                tvAction.setText("");
                tvBeauty.setVisibility(View.VISIBLE);
                tvBeauty.setOnClickListener(this::onBeautyClick);
                break;
            case 2:
                tvAction.setText("");
                tvBeauty.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        tvAction.setOnClickListener(this::onActionClick);
        //公告
        tvNotice.setVisibility(!TextUtils.isEmpty(liveEntity.getNotice()) ? View.VISIBLE : View.GONE);
        tvNotice.setText(liveEntity.getNotice());
        anchorAvator.setOnClickListener(this::onAnchorAvatarClick);
        //选择图片；
        ivImgAction.setOnClickListener(this::onImageActionClick);
        //聊天弹框；
        tvChat.setOnClickListener(this::onChatInputClick);
        //连麦；
        tvLianMai.setOnClickListener(this::onTipClick);
        //点亮红心
        rootLayout.setOnClickListener(this::onHeartClick);
        //打开礼物弹框；
        ivGift.setOnClickListener(this::onGiftButtonClick);
        // 主播不显示礼物按钮
        if (isHost) {
            ivGift.setVisibility(View.INVISIBLE);
        }
        // 打开粉丝页面
        rlRank.setOnClickListener(this::onFansRankClick);

        if(isHost){
            tvRtcCheck.setVisibility(View.VISIBLE);
            tvRtcCheck.setOnClickListener(this::onRtcCheckClick);
        }

    }

    /**
     * Clears the unread counter through the adapter.
     */
    final void scrollChatToBottom(View view) {
        chatAdapter.clearUnread();
    }

    /**
     * 点击关闭；
     */
    final void onBackClick(View view) {
        // Asks for confirmation before leaving. The confirm path calls endLive.
        showLeaveConfirm();
    }

    /**
     * 赠送免费时长的用户列表；
     */
    final void onGiveTimeClick(View view) {
        // Opens the list of users who can be given free link time in this room.
        if (getActivity() == null || getActivity().isFinishing() || liveEntity == null) {
            return;
        }
        GiveTimeUserListActivity.Companion.start(getActivity(), liveEntity);
    }

    /**
     * 美颜点击事件，打开美颜Dialog
     */
    final void onBeautyClick(View v) {
        // The beauty dialog is created once. Its listener forwards level, style and switch changes
        // to chatManager together with the current beautyEnabled.
        if (liveBeautyDialog == null) {
            liveBeautyDialog = LiveBeautyDialog.newInstance();
            liveBeautyDialog.setListener(new LiveBeautyDialog.OnBeautyChangeListener() {
                @Override
                public void onBeautyValueChanged(int beauty, float value) {
                    chatManager.setBeautyLevel(beautyEnabled, value, beauty);
                }

                @Override
                public void onStyleSelected(int style, int id) {
                    chatManager.setBeautyStyle(beautyEnabled, id);
                }

                @Override
                public void onSwitchChanged(boolean isOpen) {
                    beautyEnabled = isOpen;
                    chatManager.enableBeauty(beautyEnabled);
                }
            });
        }
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager() != null) {
            liveBeautyDialog.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * 视频直播切换摄像头，语音直播选择背景图；
     */
    final void onActionClick(View view) {
        // Live type 1 switches the camera. Live type 2 opens the picker in background mode, and
        // the resulting upload is sent as type 4.
        switch (liveEntity.getLiveType()){
            case  1:
                chatManager.switchCamera();
                break;
            case  2:
                showImagePicker(true);
                break;
            default:
                break;
        }

    }

    final void onAnchorAvatarClick(View view) {
        // Opens the anchor's user card once the anchor is loaded.
        ViewerListAdapter adapter = viewerAdapter;
        if (adapter != null) {
            LiveUser anchor = anchorUser;
            if (anchor != null) {
                adapter.showUserCard(anchor.getId().intValue());
            }
        }
    }

    /**
     * 发送图片
     */
    final void onImageActionClick(View view) {
        // Picks an image for the chat, stored under liveImg/ so sendPhotoUrl sends it as type 1.
        showImagePicker(false);
    }

    /**
     * 弹出输入框
     */
    final void onChatInputClick(View view) {
        // Request code 1. onActivityResult either sends the returned text or keeps it as the
        // draft.
        Intent intent = new Intent();
        intent.setClass(getActivity(), LiveChatActivity.class);
        intent.putExtra("content", chatContent);
        startActivityForResult(intent, 1);
    }

    /**
     * 点击连麦，弹出连麦须知弹窗；
     * */
    final void onTipClick(View view) {
        // Needs both users loaded. It hides the free-time tip and opens the link-rules dialog with
        // the anchor's avatar, the viewer's avatar and the current price.
        if (anchorUser == null || currentUser == null) {
            return;
        }
        tvTipGiveTime.setVisibility(View.GONE);
        showNoMicDialog(anchorUser.getAvatar(), currentUser.getAvatar(), price);
    }

    /**
     * 点亮红心；观众会同时发送消息；
     */
    final void onHeartClick(View view) {
        // A viewer broadcasts type 2 and shows the heart locally through showHeart. The anchor
        // only floats a heart on its own screen and sends nothing.
        if (currentUser == null) {
            return;
        }
        if (!isHost) {
            LiveMessage heartMessage = new LiveMessage();
            heartMessage.setType(2);
            heartMessage.setFromUid(currentUser.getId().intValue());
            heartMessage.setRole(liveRole);
            heartMessage.setNickname(currentUser.getNickname());
            attachChannelInfo(heartMessage);
            chatManager.sendMessage(heartMessage);
            showHeart(heartMessage);
        } else {
            heartLayout.addFavor();
        }
    }
    /**
     *打开礼物框；
     * */
    final void onGiftButtonClick(View view) {
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        // Request code 5. The result's "liveGiftBean" extra goes to sendGiftMessage.
        Intent intent = new Intent(getActivity(), LiveGiftBottomActivity.class);
        intent.putExtra("",pageSource);
        intent.putExtra("liveEntity",liveEntity);
        startActivityForResult(intent,5);
    }
    /**
     * 进入粉丝贡献榜
     */
    final void onFansRankClick(View view) {
        // Refreshes the rank badge, then opens the fans list for the anchor uid.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadFansRank();
            Intent intent = new Intent(getActivity(), FansRewardListActivity.class);
            intent.putExtra("uid", "" + liveEntity.getAnchorUid());
            intent.putExtra("form", "live");
            startActivity(intent);
        }
    }

    final void onRtcCheckClick(View view) {
        showRtcStatusDialog();
    }

    /**
     * 小屏幕时缩小字体与按钮;
     */
    private void adjustLayoutForSmallScreen() {
        // Both limits must hold: real height at most 1920 px and density at most 480 dpi. A
        // 1080x1920 screen at 480 dpi qualifies; a 1440x2560 screen does not. The layout params
        // are changed in place before the first layout pass.
        if (DensityUtils.getRealScreenHeight(getActivity()) <= 1920 && DensityUtils.getDensityDpi(getActivity()) <= 480) {
            tvLianMai.setTextSize(10.0F);
            tvChat.setTextSize(10.0F);
            ViewGroup.LayoutParams params = ivImgAction.getLayoutParams();
            params.width = DensityUtils.dp2px(getActivity(), 33.0F);
            params.height = DensityUtils.dp2px(getActivity(), 33.0F);
            ViewGroup.LayoutParams giftParams = ivGift.getLayoutParams();
            giftParams.height = DensityUtils.dp2px(getActivity(), 33.0F);
            giftParams.width = DensityUtils.dp2px(getActivity(), 33.0F);
            ViewGroup.LayoutParams chatParams = tvChat.getLayoutParams();
            chatParams.height = DensityUtils.dp2px(getActivity(), 33.0F);
            ViewGroup.LayoutParams lianMaiParams = tvLianMai.getLayoutParams();
            lianMaiParams.height = DensityUtils.dp2px(getActivity(), 33.0F);
        }
    }

    /**
     * 显示通话质量检测弹窗；
     */
    private void showRtcStatusDialog() {
        // Shows the quality dialog built in initRtcStatusDialog, unless the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            rtcStatusDialog.show();
            VdsAgent.showDialog(rtcStatusDialog);
        }
    }

    /**
     * True when the list cannot scroll further down, which includes a list whose content fits on
     * screen. Chat additions pass this to the adapter.
     */
    private boolean isAtBottom(RecyclerView mRecyclerView) {
        return !mRecyclerView.canScrollVertically(1);
    }

    /**
     * 发送结束连麦消息并结束连麦；
     */
    private void stopLinkRequest() {
        // Broadcasts type 7, on which every client runs stopLianmai, then runs stopLianmai here
        // too.
        if (currentUser == null) {
            return;
        }
        LiveMessage lm = new LiveMessage();
        lm.setType(7);
        lm.setFromUid(currentUser.getId().intValue());
        chatManager.sendMessage(lm);
        stopLianmai();
    }

    /**
     * Targeted messages carry the receiver's id in toUid. Without a loaded user nothing counts as
     * addressed to this client.
     */
    private boolean isSelfMessage(LiveMessage lm) {
        return currentUser != null && lm.getToUid() == currentUser.getId().intValue();
    }

    /**
     * Parses the RTM text and picks a handler by type. Type 8 and unknown types are ignored. Parse
     * failures and exceptions thrown by any handler are swallowed by the empty catch.
     */
    private void handleRtmMessage(String message) {
        try {
            LiveMessage lm = new LiveMessageParser().parse(message);
            switch (lm.getType()) {
                // Types 0 and 1 are text and image chat, as built by sendChatMessage and
                // sendPhotoUrl.
                case 0:
                case 1:
                    onChatMessage(lm);
                    break;
                case 2:
                    showHeart(lm);
                    break;
                case 3:
                    // Follow notices (type 3) appear only on the followed user's screen.
                    if (isSelfMessage(lm)) {
                        chatAdapter.addMessage(isAtBottom(listChannel), lm);
                    }
                    break;
                case 4:
                    updateBackground(lm);
                    break;
                case 5:
                    updateNotice(lm);
                    break;
                case 6:
                    onLinkMessage(lm);
                    break;
                case 7:
                    stopLianmai();
                    break;
                case 9:
                    onViewerJoin(lm);
                    break;
                case 10:
                    updateViewerList(lm);
                    break;
                case 11:
                    if (isSelfMessage(lm)) {
                        isBanned = true;
                    }
                    break;
                case 12:// 被踢出直播间；
                    if (isSelfMessage(lm)) {
                        chatManager.showToast("您已被主播踢出直播间");
                        endLive("");
                    }
                    break;
                case 13:
                    if (isSelfMessage(lm)) {
                        isBanned = false;
                    }
                    break;
                case 14:// 收到赠送的免费时长；
                    if (isSelfMessage(lm)) {
                        showFreeTimeTip(lm);
                        // Free time received: the tip is shown and the balance refreshed with
                        // true, which skips the welfare dialog and the free-time label. If this
                        // client is linking, fetchLinkTime resets the time limit with the new
                        // balance.
                        refreshBalance(true);
                        if (MyApplication.isLinking) {
                            fetchLinkTime();
                        }
                    }
                    break;
                case 15:
                    // Type 15 is the duration sync sent from rtmListener.onMemberJoined. It
                    // carries linkDuration, so handleRoleUpdate resumes the link clock instead of
                    // starting a fresh link.
                    handleRoleUpdate(lm);
                    break;
                case 16:// 礼物
                    onGiftReceived(lm);
                    break;
                case 17:
                    addOnlineUser(lm);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void updateViewerList(LiveMessage msg) {
        // Type 10 replaces the whole viewer list, but only on the client it was sent to.
        if (isSelfMessage(msg)) {
            viewerAdapter.setUsers(msg.getUsers());
        }
    }

    private void updateNotice(LiveMessage msg) {
        // Type 5 is targeted. An empty content hides the notice instead of showing an empty bar.
        if (isSelfMessage(msg)) {
            if (!TextUtils.isEmpty(msg.getContent())) {
                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.setText(msg.getContent());
            } else {
                tvNotice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The heart floats every time. The star banner and liveCallback fire only for a sender's first
     * heart, tracked in heartSenderIds.
     */
    private void showHeart(LiveMessage msg) {
        heartLayout.addFavor();
        if (!heartSenderIds.contains(msg.getFromUid())) {
            heartSenderIds.add(Integer.valueOf(msg.getFromUid()));
            showStarLayout(msg);
            if (liveCallback != null) {
                liveCallback.onMessage(msg);
            }
        }
    }

    /**
     * 直播背景更新；
     */
    private void updateBackground(LiveMessage msg) {
        // Stored so that the anchor can resend it to newcomers in sendBackground. Only viewers
        // forward it to liveCallback.
        backgroundImage = msg.getImage();
        if (liveCallback != null && !isHost) {
            liveCallback.onBackgroundChanged(msg.getImage());
        }
    }

    /**
     * 聊天消息，有备注名时显示备注名；
     */
    private void onChatMessage(LiveMessage msg) {
        // When remark names are enabled and the message is from someone else, the saved remark for
        // fromUid replaces the nickname before the message is added. The lookup is async, so
        // liveCallback below may see the message before the chat does.
        if (DensityUtils.isRemarkEnabled() && !isMe(msg)) {
            LitePal.where("useId = ?", "" + msg.getFromUid()).findAsync(MarkNickName.class).listen(list -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    MarkNickName markNickName = list.get(0);
                    if (!TextUtils.isEmpty(markNickName.getNickname())) {
                        msg.setNickname(markNickName.getNickname());
                        chatAdapter.addMessage(isAtBottom(listChannel), msg);
                        return;
                    }
                }
                chatAdapter.addMessage(isAtBottom(listChannel), msg);
            });
        } else {
            chatAdapter.addMessage(isAtBottom(listChannel), msg);
        }

        if (liveCallback != null) {
            liveCallback.onMessage(msg);
        }
    }

    /**
     * 连麦消息，记录连麦信息并更新连麦界面；
     */
    private void onLinkMessage(LiveMessage msg) {
        // Records the link partner for sendLinkInfo, removeUser and the rating screen. channelName
        // is replaced only when the message carries one.
        linkUid = msg.getLinkUid();
        linkNickname = msg.getNickname();
        linkAvatar = msg.getLinkAvatar();
        if (!TextUtils.isEmpty(msg.getChannel())) {
            channelName = msg.getChannel();
        }
        if (liveCallback != null) {
            liveCallback.onMessage(msg);
        }
        // A message with a nonzero toUid is for one client only, such as the anchor's reply to a
        // newcomer in sendLinkInfo. A toUid of 0 is a broadcast that every client acts on.
        if (msg.getToUid() != 0) {
            if (isSelfMessage(msg)) {
                handleRoleUpdate(msg);
            }
        } else {
            handleRoleUpdate(msg);
        }
    }

    /**
     * Gift messages carry the sender's uid in toUid (sendGiftMessage sets it), so both the remark
     * lookup and the queued GiftState user take their id from toUid. The user's own gifts skip the
     * lookup, since isSelfMessage is true for them.
     */
    private void onGiftReceived(LiveMessage msg) {
        if (msg.getGift() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            if (DensityUtils.isRemarkEnabled() && !isSelfMessage(msg)) {
                Logger2.d(logTag, "");
                LitePal.where("useId = ?", "" + msg.getToUid()).findAsync(MarkNickName.class).listen(list -> {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    Logger2.d(logTag, "");
                    if (list == null) {
                        chatAdapter.addMessage(isAtBottom(listChannel), msg);
                        return;
                    }
                    Logger2.d(logTag, "");
                    if (list.size() > 0) {
                        MarkNickName markNickName = list.get(0);
                        if (markNickName != null && !TextUtils.isEmpty(markNickName.getNickname())) {
                            Logger2.d(logTag, "");
                            msg.setNickname(markNickName.getNickname());
                        }
                    }
                    chatAdapter.addMessage(isAtBottom(listChannel), msg);
                });
            } else {
                chatAdapter.addMessage(isAtBottom(listChannel), msg);
            }
            // The SVGA view must be visible before the gift is queued.
            svgIv.setVisibility(View.VISIBLE);

            GiftItem giftItem = new GiftItem();
            giftItem.setImageUrl(msg.getGift().getImage());
            giftItem.setName(msg.getGift().getName());
            giftItem.setId(msg.getGift().getId());
            giftItem.setCartoonUrl(msg.getGift().getCartoonUrl());
            giftItem.setCount(1);
            // The queue is rebuilt here if its views were lost since onActivityCreated.
            initGiftView();
            giftQueue.setSvgaView(svgIv);
            GiftState state = new GiftState();
            state.setGift(giftItem);
            LiveUser fromUser = new LiveUser();
            fromUser.setId(Integer.valueOf(msg.getToUid()));
            fromUser.setNickname(msg.getNickname());
            fromUser.setAvatar(msg.getAvatar());
            if (msg.getExtra() != null) {
                fromUser.setFansLevel(msg.getExtra().getFansLevel());
                if (msg.getExtra().getLevelIcon() != null) {
                    fromUser.setLevelIcon(msg.getExtra().getLevelIcon());
                }
            }
            state.setUser(fromUser);
            giftQueue.enqueueGift(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 观众进入频道；主播需把观众列表、连麦、公告、背景等信息发给新观众；
     * */
    private void onViewerJoin(LiveMessage msg) {
        // Everyone shows the entry. The anchor also sends the newcomer the viewer list and any
        // running link right away, and the background and notice after 500 ms on a one-shot Timer
        // that cancels itself.
        showViewerJoin(msg);
        if (isHost) {
            sendUserList(msg);
            sendLinkInfo(msg);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnMain(() -> {
                        sendBackground();
                        sendNotice(msg);
                    });
                    timer.cancel();
                }
            }, 500L);
        }
    }

    /**
     * 新增在线用户；
     */
    private void addOnlineUser(LiveMessage msg) {
        // Duplicates are caught by ConnectedUser equality, so a rejoin (type 17) or a repeated
        // entry does not add a second row.
        ConnectedUser user = new ConnectedUser();
        user.setUid(msg.getFromUid());
        user.setAvatar(msg.getAvatar());
        user.setPolice(msg.getRole() == 3);
        if (!connectedUsers.contains(user)) {
            connectedUsers.add(user);
            viewerAdapter.addUser(user);
        }
    }

    /**
     * 显示观众进场信息；
     */
    private void showViewerJoin(LiveMessage msg) {
        // Adds the user, counts the entry and writes an entry line to the chat. Role 3 gets an
        // empty line. Remark names, when enabled, replace the HTML-encoded nickname once the async
        // lookup returns.
        addOnlineUser(msg);

        viewerCount++;
        tvNum.setText("" + viewerCount);

        LiveMessage lm = new LiveMessage();
        lm.setExtra(msg.getExtra());
        lm.setRole(msg.getRole());
        lm.setContent("<font color='#FFF2A8'>" + TextUtils.htmlEncode(msg.getNickname() == null ? "" : msg.getNickname()) + "");
        if (msg.getRole() == 3) {
            lm.setContent("");
        } else if (DensityUtils.isRemarkEnabled() && !isMe(msg)) {
            LitePal.where("useId = ?", "" + msg.getFromUid()).findAsync(MarkNickName.class)
                    .listen(list -> {
                        if (getActivity() == null || getActivity().isFinishing() || list == null) {
                            return;
                        }
                        if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).getNickname())) {
                            lm.setContent("<font color='#FFF2A8'>" + TextUtils.htmlEncode(list.get(0).getNickname()) + "");
                        }
                        // The LitePal callback hands the add to the UI thread, since it touches
                        // the adapter.
                        getActivity().runOnUiThread(() -> chatAdapter.addMessage(isAtBottom(listChannel), lm));
                    });
        } else {
            chatAdapter.addMessage(isAtBottom(listChannel), lm);
        }
        if (liveCallback != null) {
            liveCallback.onMessage(msg);
        }
        showEnterGrade(msg, vFansLevelEnter);
        showEnterAnim(msg);
    }

    /**
     * Compares the sender with the app's current user uid, not with currentUser from the live API.
     */
    private boolean isMe(LiveMessage msg) {
        if (msg == null) {
            return false;
        }
        return msg.getFromUid() == MyApplication.getInstance().getCurrentUser().getUid();
    }

    /**
     * 主播端显示粉丝等级；
     */
    private void showEnterGrade(LiveMessage msg, TextView vFansLevel) {
        // Shown only on the anchor's screen. Levels of 0 or below and role 3 senders show no
        // badge.
        if (msg == null || vFansLevel == null) {
            return;
        }
        if (!isHost) {
            return;
        }
        if (msg.getExtra() == null || msg.getExtra().getFansLevel() <= 0 || msg.getRole() == 3) {
            return;
        }
        vFansLevel.setVisibility(View.VISIBLE);
        vFansLevel.setText("" + msg.getExtra().getFansLevel());
    }

    /*
     * 把在线用户列表发给新进入的观众；
     * */
    private void sendUserList(LiveMessage localLiveMessage) {
        // Sends the newcomer (toUid set to the entry's fromUid) a type 10 message with the whole
        // connectedUsers list.
        LiveMessage tmpMessage = new LiveMessage();
        tmpMessage.setType(10);
        tmpMessage.setFromUid(currentUser.getId().intValue());
        tmpMessage.setToUid(localLiveMessage.getFromUid());
        tmpMessage.setUsers(connectedUsers);
        chatManager.sendMessage(tmpMessage);
        updateViewerList(localLiveMessage);
    }

    /**
     * 把公告发给新进入的观众；
     */
    private void sendNotice(LiveMessage localLiveMessage) {
        // Targeted type 5 with the entity's notice. An empty notice makes the receiver hide its
        // notice bar.
        LiveMessage tmpMessage = new LiveMessage();
        tmpMessage.setToUid(localLiveMessage.getFromUid());
        tmpMessage.setType(5);
        tmpMessage.setFromUid(currentUser.getId().intValue());
        tmpMessage.setContent(liveEntity.getNotice());
        chatManager.sendMessage(tmpMessage);
        updateNotice(localLiveMessage);
    }

    /**
     * 发送直播背景；
     */
    private void sendBackground() {
        // Broadcast type 4 without a toUid, so every viewer gets it again. It is skipped when no
        // background has been set.
        if (!TextUtils.isEmpty(backgroundImage)) {
            LiveMessage tmpMessage = new LiveMessage();
            tmpMessage.setType(4);
            tmpMessage.setFromUid(currentUser.getId().intValue());
            tmpMessage.setImage(backgroundImage);
            chatManager.sendMessage(tmpMessage);
        }
    }

    /**
     * 正在连麦时，把连麦信息发给新进入的观众；
     */
    private void sendLinkInfo(LiveMessage localLiveMessage) {
        // Only while a link is running (linkSeconds above 0). The newcomer's onLinkMessage runs
        // handleRoleUpdate with liveRole 0, which shows the linked-user avatar. linkDuration is
        // left at 0, so the newcomer also sees the welcome banner.
        if (linkSeconds > 0) {
            LiveMessage tmpMessage = new LiveMessage();
            tmpMessage.setType(6);
            tmpMessage.setFromUid(currentUser.getId().intValue());
            tmpMessage.setToUid(localLiveMessage.getFromUid());
            tmpMessage.setNickname(linkNickname);
            tmpMessage.setLinkUid(linkUid);
            tmpMessage.setLinkAvatar(linkAvatar);
            tmpMessage.setChannel(channelName);
            attachChannelInfo(tmpMessage);
            chatManager.sendMessage(tmpMessage);
        }
    }

    /**
     * 收到赠送的免费时长，震动并显示提示；
     */
    private void showFreeTimeTip(LiveMessage localLiveMessage) {
        // Vibrates for one second and cancels the vibration after one second. The tip text is set,
        // and the channel is marked so refreshBalance does not show its own tip. A one-shot Timer
        // hides the tip after 5 seconds.
        if (getActivity() != null && !getActivity().isFinishing()) {
            final Vibrator vibrator = (Vibrator) getActivity().getSystemService("vibrator");
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(1000L);
            }
            new Handler().postDelayed(() -> getActivity().runOnUiThread(() -> {
                if (getActivity() != null && !getActivity().isFinishing() && vibrator != null) {
                    vibrator.cancel();
                }
            }), 1000L);
        }

        tvFree.setVisibility(View.GONE);
        tvTipGiveTime.setVisibility(View.VISIBLE);
        tvTipGiveTime.setText("" + localLiveMessage.getGiveTime() + "分钟免费连麦时长\n赶紧连麦吧，仅当次直播有效");
        tvTipGiveTime.setOnClickListener(this::onTipDismissClick);
        if (liveEntity != null) {
            PrefUtils.setFreeTipShown(liveEntity.getChannel());
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        if (tvTipGiveTime != null) {
                            tvTipGiveTime.setVisibility(View.GONE);
                        }
                    });
                }
                if (timer != null) {
                    timer.cancel();
                }
            }
        }, 5000L);
    }

    final void onTipDismissClick(View view) {
        tvTipGiveTime.setVisibility(View.GONE);
    }

    /**
     * Removes by uid. When this client is the anchor and the leaver was the link partner, the link
     * is stopped and the server gets endLinkMic with reason 3.
     */
    private void removeUser(int uid) {
        if (currentUser == null) {
            return;
        }
        ConnectedUser leaveUser = new ConnectedUser();
        leaveUser.setUid(uid);
        connectedUsers.remove(leaveUser);
        viewerAdapter.removeUser(leaveUser);
        if (uid == linkUid && isHost) {
            stopLinkRequest();
            ApiClient.endLinkMic(channelName, 3, null);
        }
    }

    /**
     * If the anchor goes offline the viewer leaves the room, with a toast only when reason is 1.
     * Anyone else is just removed from the viewer list.
     */
    private void handleUserOffline(int uid, int reason) {
        Logger2.e(logTag, "onUserOffline:" + uid);
        if (uid == liveEntity.getAnchorUid()) {
            if (reason == 1) {
                chatManager.showToast("主播掉线了～");
            }
            endLive("");
        } else {
            runOnMain(() -> removeUser(uid));
        }
    }

    private void showConnectionLost() {
        chatManager.showToast("");
    }

    /**
     * RTC错误处理，部分错误码忽略，123显示结束弹窗，其余退出直播间；
     */
    private void handleRtcError(int err) {
        // Error codes 0, 5, 9 to 15, 17 and 18 are ignored. Code 123 opens the finish dialog. Any
        // other code ends the live with the code as its reason, so 110 calls endLive("110").
        Logger2.e(logTag, "err:" + err);
        String info = "" + err;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (err) {
            case 0:
            case 5:
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                break;
            case 17:
            case 18:
                break;
            case 123:
                showFinishDialog();
                break;
            default:
                endLive(info);
                break;
        }
    }
    /**
     * 直播结束弹窗；
     * */
    private void showFinishDialog() {
        // The anchor clears the living flag and goes straight back to the list. A viewer needs the
        // anchor loaded; the dialog is built once and then re-shown.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isHost) {
            chatManager.showToast("");
            MyApplication.isLiving = false;
            returnToMain();
            return;
        }
        if (anchorUser == null) {
            return;
        }
        if (finishDialog == null) {
            finishDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams params = finishDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.7f;
            finishDialog.getWindow().setAttributes(params);
            finishDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            finishDialog.setContentView(R.layout.dialog_live_finish);
            finishDialog.setCanceledOnTouchOutside(false);

            TextView tvName = finishDialog.findViewById(com.netease.nim.uikit.R.id.tv_name);
            tvName.setText(anchorUser.getNickname());

            CircleImageView civAvatar = finishDialog.findViewById(com.netease.nim.uikit.R.id.avatar);
            Glide.with(getContext()).load(anchorUser.getAvatar()).dontAnimate().into(civAvatar);
            finishFansNum = finishDialog.findViewById(R.id.tv_fansNum);
            finishTip = finishDialog.findViewById(R.id.tv_liveTip);
            finishFollowButton = finishDialog.findViewById(R.id.btn_follow);
            finishFansNum.setText(anchorUser.getFansCount() + "");
            // The follow button's look depends on whether the anchor is already followed. follow()
            // restyles it after a successful follow.
            if (anchorUser.isFollowed()) {
                finishTip.setVisibility(View.GONE);
                finishFollowButton.setText("");
                finishFollowButton.setBackgroundResource(R.drawable.shape_round_pink);
                finishFollowButton.setTextColor(getResources().getColor(R.color.red_al_50));
            } else {
                finishTip.setVisibility(View.VISIBLE);
                finishFollowButton.setText("");
                finishFollowButton.setBackgroundResource(R.drawable.collect_tab_selecter);
                finishFollowButton.setTextColor(getResources().getColor(R.color.red));
            }
            finishFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    follow(String.valueOf(anchorUser.getId()));
                }
            });

            finishDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    finishDialog.dismiss();
                    endLive("");
                }
            });
            // Back closes the dialog and leaves the room, just like the close view.
            finishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finishDialog.dismiss();
                        endLive("");
                        return true;
                    }
                    return false;
                }
            });
        }
        if (!finishDialog.isShowing()) {
            finishDialog.show();
            VdsAgent.showDialog(finishDialog);
        }
    }
    /**
     * An anchor with useRtc goes straight to initRtc. Everyone else first asks the server for the
     * room status.
     */
    private void loadLiveState() {
        if (isHost) {
            if (useRtc) {
                initRtc();
            } else {
                fetchLiveStatus();
            }
        } else {
            fetchLiveStatus();
        }
    }
    private void fetchLiveStatus() {
        // Status "0" loads the count, price, ban flag and any new channel or token, then calls
        // initRtc. Statuses "1" and "2" show the finish dialog. Any other status, or a request
        // error, returns to the list.
        ApiClient.getLiveInfo(liveEntity.getChannel(), new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int i, ApiResponse response) {
                if (getActivity() == null || getActivity().isFinishing() || response == null) {
                    return;
                }
                switch (response.getString("status")) {
                    case "0":
                        viewerCount = Integer.parseInt(response.getString("watch_number"));
                        price = Integer.parseInt(response.getString("price"));
                        response.getString("video_profile");
                        isBanned = Integer.parseInt(response.getString("")) == 1;
                        String tmpChannel = response.getString("channel");
                        // A non-empty channel or token from the server replaces the entity's value
                        // before initRtc joins with it.
                        if (!TextUtils.isEmpty(tmpChannel)) {
                            liveEntity.setChannel(tmpChannel);
                        }
                        String tmpToken = response.getString("token");
                        if (!TextUtils.isEmpty(tmpToken)) {
                            liveEntity.setToken(tmpToken);
                        }
                        if (isHost) {
                            // Only the anchor rebuilds connectedUsers from the server's "user"
                            // JSON array. Entries that are not objects are skipped, and a parse
                            // error leaves whatever was added up to that point.
                            connectedUsers.clear();
                            try {
                                if (!TextUtils.isEmpty(response.getString("user"))) {
                                    JSONArray jsonArray = new JSONArray(response.getString("user"));
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject myJsonObject = jsonArray.optJSONObject(j);
                                        if (myJsonObject != null) {
                                            ConnectedUser connectedUser = new ConnectedUser();
                                            connectedUser.setAvatar(myJsonObject.optString("avatar"));
                                            connectedUser.setUid(myJsonObject.optInt("user_id"));
                                            connectedUsers.add(connectedUser);
                                        }
                                    }
                                    if (viewerAdapter != null) {
                                        viewerAdapter.setUsers(connectedUsers);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        initRtc();
                        break;
                    case "1":
                    case "2":
                        chatManager.showToast(response.getString("msg"));
                        if (liveCallback != null) {
                            liveCallback.onLiveError(response.getString("msg"));
                        }
                        showFinishDialog();
                        break;
                    default:
                        chatManager.showToast(response.getString("msg"));
                        if (liveCallback != null) {
                            liveCallback.onLiveError(response.getString("msg"));
                        }
                        returnToMain();
                        break;
                }
            }

            @Override
            public void onError(ApiException e) {
                chatManager.showToast("");
                if (liveCallback != null) {
                    liveCallback.onLiveError("");
                }
                returnToMain();
            }

            @Override
            public void onStart() {

            }
        });
    }
    private void fetchLiveUser() {
        // Without a logged-in user nothing more loads, and the room is never joined.
        if (MyApplication.getInstance().getCurrentUser() == null) {
            return;
        }
        ApiClient.getLiveUser(MyApplication.getInstance().getCurrentUser().getUid(), liveEntity.getChannel(), new ApiCallback<LiveUser>() {
            @Override
            public void onSuccess(int i, LiveUser liveUser) {
                if (getActivity() == null || getActivity().isFinishing() || liveUser == null) {
                    return;
                }
                currentUser = liveUser;
                // The anchor is its own anchor user. A viewer loads the anchor separately and
                // refreshes the balance.
                if (isHost) {
                    bindAnchor(liveUser);
                } else {
                    fetchAnchorInfo();
                    refreshBalance(false);
                }
            }

            @Override
            public void onError(ApiException me) {
                Logger2.e(logTag, "getLiveUserInfo:" + me.getMessage());
                chatManager.showToast("");
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void fetchAnchorInfo() {
        if (MyApplication.getInstance().getCurrentUser() == null) {
            return;
        }
        // An anchor uid of 0 falls back to the current user's uid.
        ApiClient.getLiveUser(liveEntity.getAnchorUid() == 0 ? MyApplication.getInstance().getCurrentUser().getUid() : liveEntity.getAnchorUid(), liveEntity.getChannel(),
                new ApiCallback<LiveUser>() {
                    @Override
                    public void onSuccess(int i, LiveUser liveUser) {
                        if (getActivity() == null || getActivity().isFinishing() || liveUser == null) {
                            return;
                        }
                        bindAnchor(liveUser);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ApiException me) {

                    }
                });
    }
    /**
     * Minutes are whole minutes from integer division, so 299 free seconds is 4 minutes and does
     * not reach the 5 needed for the welfare dialog. The link label shows gift plus free minutes,
     * such as 600 s and 125 s giving 10 + 2 = 12. It is cleared when gift minutes are 0.
     */
    private void refreshBalance(final boolean hidePercentDialog) {
        ApiClient.getBalance(liveEntity == null ? "" : liveEntity.getChannel(), new ApiCallback<LinkBalance>() {
            @Override
            public void onSuccess(int i, LinkBalance balanceBean) {
                if (getActivity() == null || getActivity().isFinishing() || balanceBean == null) {
                    return;
                }
                // hidePercentDialog true, used after free time arrives or a link ends, skips the
                // welfare dialog and the free-time label.
                if (!hidePercentDialog) {
                    if (balanceBean.hasWelfare()
                            && (balanceBean.getFreeSeconds() / 60 >= 5)
                            && !PrefUtils.isWelfareShown(getActivity())) {
                        showWelfareDialog();
                    }
                    if ((balanceBean.getFreeSeconds() / 60) > 0 && (tvTipGiveTime.getVisibility() != View.VISIBLE)) {
                        tvFree.setVisibility(View.VISIBLE);
                        tvFree.setText("● 免费连麦时长：" + balanceBean.getFreeSeconds() / 60 + "");
                    } else {
                        tvFree.setVisibility(View.GONE);
                    }
                }
                PrefUtils.setFreeMinutes(getActivity(), balanceBean.getFreeSeconds() / 60);
                if (balanceBean.getGiftSeconds() / 60 == 0) {
                    tvLianMai.setText("");
                    return;
                }
                tvLianMai.setText("" + (balanceBean.getGiftSeconds() / 60 + balanceBean.getFreeSeconds() / 60) + "");
                if (liveEntity == null) {
                    return;
                }
                // The gift-time tip is shown once per channel and not during a link, then hidden
                // after 5 seconds.
                if (!PrefUtils.isFreeTipShown(liveEntity.getChannel()) && !MyApplication.isLinking) {
                    tvFree.setVisibility(View.GONE);
                    tvTipGiveTime.setVisibility(View.VISIBLE);
                    tvTipGiveTime.setText(""+balanceBean.getGiftSeconds()/60+"分钟免费连麦时长\n赶紧连麦吧，仅当次直播有效");
                    tvTipGiveTime.setOnClickListener((view)->tvTipGiveTime.setVisibility(View.GONE));
                    PrefUtils.setFreeTipShown(liveEntity.getChannel());
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().runOnUiThread(() -> {
                                    if (tvTipGiveTime != null) {
                                        tvTipGiveTime.setVisibility(View.GONE);
                                    }
                                });
                            }
                            if (timer !=  null){
                                timer.cancel();
                            }
                        }
                    }, 5000L);
                }
            }

            @Override
            public void onError(ApiException me) {
                tvLianMai.setText("");
                tvFree.setVisibility(View.GONE);
                tvTipGiveTime.setVisibility(View.GONE);
                Logger2.e(logTag, me.getMessage());
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Binds the anchor's avatar, name and follow button, then calls loadLiveState. The room join
     * therefore waits until the anchor is known.
     */
    private void bindAnchor(LiveUser anchor) {
        if (anchor == null) {
            return;
        }
        anchorUser = anchor;
        Glide.with(getContext()).load(anchor.getAvatar()).dontAnimate().into(anchorAvator);
        tvAnchorName.setText(anchor.getNickname());

        if(anchor.isFollowed()){
            tvFollowed.setVisibility(View.VISIBLE);
        }
        else {
            tvFollow.setVisibility(View.VISIBLE);
        }
        // The anchor never sees follow buttons for itself.
        if(isHost){
            tvFollow.setVisibility(View.GONE);
            tvFollowed.setVisibility(View.GONE);
        }
        tvFollow.setOnClickListener(view -> onFollowClick(anchor, view));
        loadLiveState();
    }


    final void onFollowClick(LiveUser bean, View view) {
        follow(String.valueOf(bean.getId()));
    }

    /**
     * 免费时长福利弹窗
     */
    private void showWelfareDialog() {
        // Marked as shown before display, so the welfare dialog appears once per saved flag.
        PrefUtils.setWelfareShown(getActivity(), true);
        if (welfareDialog == null) {
            welfareDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams params = welfareDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.7f;
            welfareDialog.getWindow().setAttributes(params);
            welfareDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            welfareDialog.setContentView(R.layout.dialog_chat_welfare);
            welfareDialog.setCanceledOnTouchOutside(false);
            welfareDialog.findViewById(R.id.btn_know).setOnClickListener(this::onWelfareCloseClick);
        }
        if (!welfareDialog.isShowing()) {
            welfareDialog.show();
            VdsAgent.showDialog(welfareDialog);
        }
    }

    final void onWelfareCloseClick(View view) {
        welfareDialog.dismiss();
    }


    /**
     * 关注；
     */
    public void follow(final String uid) {
        // On status "0", the follow broadcast goes to headsetReceiver, which flips the follow
        // buttons and announces a type 3 message. The finish dialog is restyled if it exists.
        // Other statuses show the server message.
        ApiClient.follow(pageSource, uid, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int i, ApiResponse response) {
                if (getActivity() == null || getActivity().isFinishing() || response == null) {
                    return;
                }
                if ("0".equals(response.getString("status"))) {
                    chatManager.showToast("");
                    Intent intent = new Intent("com.octinn.updateaccompany");
                    intent.putExtra("uid", Integer.parseInt(uid));
                    getActivity().sendBroadcast(intent);
                    if(finishDialog != null) {
                        finishTip.setVisibility(View.GONE);
                        finishFollowButton.setText("");
                        finishFollowButton.setBackgroundResource(R.drawable.shape_round_pink);
                        finishFollowButton.setTextColor(getResources().getColor(R.color.red_al_50));
                    }
                } else {
                    chatManager.showToast(response.getString("message"));
                }
            }

            @Override
            public void onError(ApiException me) {
                chatManager.showToast(me.getMessage());
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**=======================红心、连麦、进场动画==================================*/
    private void showStarLayout(LiveMessage lm) {
        // One star banner at a time. While one animates, later ones wait in starQueue.
        // animateSlideIn plays 800 ms in and 800 ms fade, then takes the next message.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isStarAnimating) {
            starQueue.addLast(lm);
            return;
        }
        isStarAnimating = true;
        showStarEnter(lm);
        animateSlideIn(starLayout, 800L, starQueue);
    }

    private void showStarEnter(LiveMessage lm) {
        // Role 2 senders get the lming marker. Role 3 names are blanked, and remark names replace
        // others when enabled.
        if (lm.getRole() == 2) {
            lming.setVisibility(View.VISIBLE);
        } else {
            lming.setVisibility(View.GONE);
        }
        tvStarName.setText(lm.getNickname());
        if (lm.getRole() == 3) {
            tvStarName.setText("");
        } else if (DensityUtils.isRemarkEnabled() && !isMe(lm)) {
            RemarkNickHelper.Companion.newInstance(getActivity()).showNickname(lm.getFromUid(), tvStarName);
        }
        starLayout.setVisibility(View.VISIBLE);
        if (lm.getExtra() != null && !TextUtils.isEmpty(lm.getExtra().getLevelIcon())) {
            ivGradeStar.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(lm.getExtra().getLevelIcon()).dontAnimate().into(ivGradeStar);
        } else {
            ivGradeStar.setVisibility(View.GONE);
        }
    }

    //上麦欢迎动画；
    private void showLmAnim(LiveMessage lm) {
        // Slides in over 1000 ms, then fades over 500 ms. Names longer than 15 characters are cut
        // and end in "...", and role 3 names are blanked.
        if (isLmAnimating) {
            lmQueue.addLast(lm);
            return;
        }
        isLmAnimating = true;
        String name = TextUtils.isEmpty(lm.getNickname()) ? "" : lm.getNickname();
        name = lm.getRole() == 3 ? "" : name;
        tvLmUser.setText(Html.fromHtml("欢迎 <font color='#FFF2A8'>" + TextUtils.htmlEncode(truncateText(name, 15)) + "</font> 上麦"));
        lmAnimLayout.setVisibility(View.VISIBLE);
        // Measuring with unspecified specs gives a width even before layout, so the banner can
        // start fully off-screen to the left.
        lmAnimLayout.measure(0, 0);
        float animLength = lmAnimLayout.getMeasuredWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(lmAnimLayout, "translationX", -animLength, 0.0F);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000L);
        animator.start();
        lmAnimLayout.setAlpha(1.0F);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(lmAnimLayout, "alpha", 1.0F, 0.0F);
                animatorAlpha.setInterpolator(new LinearInterpolator());
                animatorAlpha.setDuration(500L);
                animatorAlpha.start();
                animatorAlpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isLmAnimating = false;
                        if (lmQueue.size() > 0) {
                            showLmAnim(lmQueue.removeFirst());
                        } else {
                            lmAnimLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    //左侧进场动画；
    private void showEnterAnim(LiveMessage lm) {
        // Role 3 entries animate tvEnterPolice; others fill and animate enterLayout. Both take
        // 1200 ms in and 1200 ms out, with enterQueue holding entries that arrive meanwhile.
        if (isEnterAnimating) {
            enterQueue.addLast(lm);
            return;
        }
        isEnterAnimating = true;
        showEnterUser(lm);
        if (lm.getRole() == 3) {
            animateSlideIn(tvEnterPolice, 1200L, enterQueue);
        } else {
            enterLayout.setVisibility(View.VISIBLE);
            animateSlideIn(enterLayout, 1200L, enterQueue);
        }
    }

    private void showEnterUser(LiveMessage lm) {
        if (lm.getRole() == 3) {
            tvEnterPolice.setVisibility(View.VISIBLE);
            tvEnterUser.setVisibility(View.GONE);
        } else {
            tvEnterPolice.setVisibility(View.GONE);
            tvEnterUser.setVisibility(View.VISIBLE);
            // Names are cut to 8 characters, so "abcdefghij" shows "abcdefgh...". A remark name
            // found later replaces the text.
            tvEnterUser.setText(Html.fromHtml("<font color='#FFF2A8'>" + TextUtils.htmlEncode(truncateText(lm.getNickname(), 8)) + ""));

            if (DensityUtils.isRemarkEnabled() && !isMe(lm)) {
                LitePal.where("useId = ?", "" + lm.getFromUid()).findAsync(MarkNickName.class).listen(list -> {
                    if (getActivity() == null || getActivity().isFinishing() || list == null) {
                        return;
                    }
                    if (list.size() > 0) {
                        MarkNickName markNickName = list.get(0);
                        if (!TextUtils.isEmpty(markNickName.getNickname())) {
                            getActivity().runOnUiThread(() -> tvEnterUser.setText(Html.fromHtml("<font color='#FFF2A8'>"
                                    + TextUtils.htmlEncode(truncateText(markNickName.getNickname(), 8)) + "")));
                        }
                    }
                });
            }
            showEnterLevelIcon(lm);
        }
    }

    /**
     * Slides the view in from minus its measured width to 0, then hands it to animateFadeOut with
     * the same duration. A 1200 ms duration therefore takes 2.4 s in all.
     */
    private void animateSlideIn(final View target, final long duration, LinkedList<LiveMessage> queue) {
        target.measure(0, 0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", -(float) target.getMeasuredWidth(), 0.0F);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
        target.setAlpha(1.0F);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateFadeOut(target, duration, queue);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * When the fade ends, the queue is identified by reference. starQueue resets the star flag;
     * any other queue is treated as enterQueue. The next message in the queue is shown, or the
     * view is hidden when the queue is empty.
     */
    private void animateFadeOut(final View target, final long duration, final LinkedList<LiveMessage> queue) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 1.0F, 0.0F);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (queue == starQueue) {
                    isStarAnimating = false;
                    if (queue.size() > 0) {
                        showStarLayout(queue.removeFirst());
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    return;
                }
                isEnterAnimating = false;
                if (queue.size() > 0) {
                    showEnterAnim(queue.removeFirst());
                } else {
                    target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showEnterLevelIcon(LiveMessage lm) {
        if (lm.getExtra() != null && !TextUtils.isEmpty(lm.getExtra().getLevelIcon())) {
            ivGradeEnter.setVisibility(View.VISIBLE);
            if(getActivity() != null && !getActivity().isFinishing()) {
                Glide.with(getActivity()).load(lm.getExtra().getLevelIcon()).dontAnimate().into(ivGradeEnter);
            }
        } else {
            ivGradeEnter.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text gives "". Text longer than maxLength keeps its first maxLength characters
     * plus "...".
     */
    private String truncateText(String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.length() > maxLength) {
            return text.substring(0, maxLength) + "...";
        }
        return text;
    }

    /**
     * Posts even from the main thread, so the runnable runs after the current work finishes.
     */
    private void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**==============================图片选择============================*/
    public void showImagePicker(final boolean isBackground) {
        // Index 0 opens the gallery and any other index the camera, both with a crop at screen
        // size. The file goes under liveBG/ or liveImg/ with the current millis as its name, and
        // uploadPhoto and sendPhotoUrl use that folder name to tell a background from a chat
        // image.
        DialogUtils.showActionSheet(getActivity(), "", new String[]{"", ""}, new ActionSheet.DialogClickListener() {
            @Override
            public void onClick(int index) {
                // 0 为图库，其余为相机；
                CropOptions.Builder builder = new CropOptions.Builder();
                builder.setOutputX(DensityUtils.getScreenWidth(getActivity()));
                builder.setOutputY(DensityUtils.getScreenHeight(getActivity()));
                builder.setWithOwnCrop(true);
                String dir = isBackground ? "liveBG/" : "liveImg/";
                // A single field: a second pick before the upload finishes overwrites the path.
                pendingImagePath = CacheDirUtils.rootDir + dir + System.currentTimeMillis() + ".jpg";
                File file = new File(pendingImagePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    // Compression is set to at most 100 KB and 800 pixels.
                    CompressConfig config = new CompressConfig.Builder()
                            .setMaxSize(100 * 1024)
                            .setMaxPixel(800)
                            .create();
                    takePhoto.onEnableCompress(config, false);

                    if(getActivity() == null || getActivity().isFinishing()){
                        return;
                    }
                    Uri uri = Uri.fromFile(file);
                    if (index == 0) {
                        takePhoto.onPickFromGalleryWithCrop(uri, builder.create());
                    } else if (DensityUtils.useLegacyPermissionCheck()) {
                        if (CameraPermission.isGranted(getActivity())) {
                            takePhoto.onPickFromCaptureWithCrop(uri, builder.create());
                        } else {
                            DialogUtils.showPermissionDialog(getActivity(), "需要拍照权限", "没有拍照权限，再好的颜也拍不出来", Collections.singletonList("android.permission.CAMERA"));
                        }
                    } else if (isHost && liveEntity.getLiveType() == 1) {
                        takePhoto.onPickFromCaptureWithCrop(uri, builder.create());
                    } else {
                        pickCameraWithPermission(uri, builder);
                    }
                } catch (Exception e) {
                    Logger2.e(logTag, e.toString());
                }
            }
        }, dialog -> LiveRoomActivity.Companion.onDialogDismiss(getActivity()));
    }

    /**
     * On denial, an always-denied permission opens the permission dialog; otherwise the settings
     * dialog opens, and its callback calls this method again.
     */
    private void pickCameraWithPermission(Uri uri, CropOptions.Builder builder) {
        AndPermission.with(getActivity())
                .permission("android.permission.CAMERA")
                .onGranted(permissions -> takePhoto.onPickFromCaptureWithCrop(uri, builder.create()))
                .onDenied(permissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(getActivity(), new String[]{"android.permission.CAMERA"})) {
                        DialogUtils.showPermissionDialog(getActivity(), "需要拍照权限", "没有拍照权限，再好的颜也拍不出来", permissions);
                    } else {
                        DialogUtils.showPermissionSettingDialog(getActivity(), "需要拍照权限", "没有拍照权限，再好的颜也拍不出来", id -> pickCameraWithPermission(uri, builder));
                    }
                })
                .start();
    }


    /**
     * The result object is ignored. The upload reads the path set in showImagePicker.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        uploadPhoto();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        chatManager.showToast("failed:" + msg);
    }

    /**
     * A background takes effect locally at once through the file URI, before any upload. A banned
     * user stops here, so the background changes only on this screen. The upload key is the URI
     * string's hash.
     */
    private void uploadPhoto() {
        String uri = "file://" + pendingImagePath;
        if (uri.contains("liveBG/")) {
            if (liveCallback != null) {
                liveCallback.onBackgroundChanged(uri);
            }
        }
        if (isBanned) {
            return;
        }
        QiniuUploader.uploadImage(getActivity(), pendingImagePath, String.valueOf(uri.hashCode()), new ApiCallback<QiniuUploadResp>() {
            @Override
            public void onSuccess(int i, QiniuUploadResp qiniuUploadResp) {
                if (getActivity() == null || getActivity().isFinishing() || qiniuUploadResp == null) {
                    return;
                }
                sendPhotoUrl(uri, qiniuUploadResp);
            }

            @Override
            public void onError(ApiException me) {
                chatManager.showToast("图片上传失败");
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void sendPhotoUrl(final String uri, final QiniuUploadResp qiniuUploadResp) {
        // The server's filter_content becomes the image URL. A background (type 4) updates
        // backgroundImage and is broadcast but not added to the chat. A chat image (type 1) is
        // also shown through onChatMessage.
        ApiClient.sendLiveMessage(qiniuUploadResp.getUrl(), liveEntity.getChannel(), 1, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int i, ApiResponse response) {
                if (getActivity() == null || getActivity().isFinishing() || response == null) {
                    return;
                }
                String filterUrl = response.getString("filter_content");
                if (filterUrl == null) {
                    filterUrl = "";
                }
                LiveMessage localLiveMessage = new LiveMessage();
                if (uri.contains("liveBG/")) {
                    localLiveMessage.setType(4);
                    localLiveMessage.setImage(filterUrl);
                    updateBackground(localLiveMessage);
                } else if (uri.contains("liveImg/")) {
                    localLiveMessage.setType(1);
                    localLiveMessage.setImage(filterUrl);
                }
                if (currentUser != null) {
                    localLiveMessage.setNickname(currentUser.getNickname());
                    localLiveMessage.setFromUid(currentUser.getId().intValue());
                }
                localLiveMessage.setRole(liveRole);
                attachChannelInfo(localLiveMessage);
                chatManager.sendMessage(localLiveMessage);
                if (localLiveMessage.getType() == 4) {
                    return;
                }
                onChatMessage(localLiveMessage);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException me) {

            }
        });
    }

    /**
     * 申请连麦
     * */
    private void observeStarPolice() {
        // Asks the server for the mic. Status "0" stores the limit, price and channel and calls
        // startLinkState. Status "7" stores the limit and price and opens the low-balance dialog
        // with request code 2. Other statuses toast the message. Pay data is cached in payConfig
        // for the recharge screen.
        ApiClient.applyLinkMic(liveEntity.getChannel(), pageSource, new ApiCallback<JoinInfo>() {
            @Override
            public void onStart() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                chatManager.showLoading("");
            }

            @Override
            public void onSuccess(int i, JoinInfo joinInfo) {
                chatManager.hideLoading();
                if (getActivity() == null || getActivity().isFinishing() || joinInfo == null) {
                    return;
                }
                if (joinInfo.getPayData() != null) {
                    payConfig = new PayConfig();
                    payConfig.setPayData(joinInfo.getPayData());
                }
                switch (joinInfo.getStatus()) {
                    case "0":
                        linkLimitSeconds = joinInfo.getRemainSeconds();
                        price = joinInfo.getPrice();
                        channelName = joinInfo.getChannel();
                        startLinkState();
                        break;
                    case "7":
                        linkLimitSeconds = joinInfo.getRemainSeconds();
                        price = joinInfo.getPrice();
                        showNoMoneyDialog(2, joinInfo.getMessage());
                        break;
                    default:
                        chatManager.showToast(joinInfo.getMessage());
                        break;
                }
            }

            @Override
            public void onError(ApiException me) {
                chatManager.hideLoading();
            }
        });
    }
    /**
     * 排麦成功显示；
     * */
    private void startLinkState() {
        // Moves this viewer to liveRole 2 and shows the panel, starts the 5-second check, and asks
        // the engine for role 1. A negative result goes back to role 2 and resets to audience.
        // Success arrives later in onClientRoleChanged.
        if (anchorUser == null || currentUser == null) {
            return;
        }
        Glide.with(getContext()).load(anchorUser.getAvatar()).dontAnimate().into(lmAnchorAvator);
        tvLmState.setText("");
        tvFree.setVisibility(View.GONE);
        lmActionLayout.setVisibility(View.GONE);
        liveRole = 2;
        updateLmLayout();
        startLinkCheckTimer();
        if (chatManager.setClientRole(1) < 0) {
            chatManager.setClientRole(2);
            if (!isHost) {
                resetToAudience();
            }
        }
    }

    /**
     * The anchor (liveRole 1) sees the master row; any other role sees the linked-user row.
     */
    private void updateLmLayout() {
        lmLayout.setVisibility(View.VISIBLE);
        if(liveRole == 1){
            llChatingUser.setVisibility(View.GONE);
            rlCahtingMaster.setVisibility(View.VISIBLE);
        }
        else {
            llChatingUser.setVisibility(View.VISIBLE);
            rlCahtingMaster.setVisibility(View.GONE);
        }
    }

    /**
     * 5秒内未上麦成功则恢复为观众；
     */
    private void startLinkCheckTimer() {
        // Cancels any earlier check. If handleRoleUpdate case 2 has not cancelled this one within
        // 5 seconds, a viewer is reset to audience.
        Timer timer = lmTimer;
        if (timer != null) {
            timer.cancel();
        }
        lmTimer = new Timer();
        lmTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger2.e(logTag, "run: ");
                runOnMain(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isHost) {
                            resetToAudience();
                        }
                    }
                });
            }
        }, 5000L);
    }

    /**
     * Goes back to liveRole 0 and engine role 2, hides the link panel, cancels all three timers
     * and tells the server the request is cancelled with reason 1.
     */
    private void resetToAudience() {
        liveRole = 0;
        chatManager.setClientRole(2);
        lmLayout.setVisibility(View.GONE);
        chatManager.showToast("");
        cancelTimers();
        ApiClient.cancelLinkMic(channelName, 1, null);
    }

    /**
     * The timers are cancelled but not cleared. A cancelled Timer cannot schedule again, which is
     * why each starter creates a new one.
     */
    private void cancelTimers() {
        Timer duration = durationTimer;
        if (duration != null) {
            duration.cancel();
        }
        Timer balance = balanceTimer;
        if (balance != null) {
            balance.cancel();
        }
        Timer check = lmTimer;
        if (check != null) {
            check.cancel();
        }
    }

    /**
     * The branch is chosen by this client's own liveRole, not by the message. A linkDuration of 0
     * means a fresh link: it plays the welcome animation, the anchor's chime, and the viewer's
     * balance check and timeout. A nonzero value is a resync that only fetches the current limit.
     */
    private void handleRoleUpdate(LiveMessage msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (msg.getLinkDuration() == 0) {
            showLmAnim(msg);
        }
        switch (liveRole) {
            case 0://观众；
                lmLayout.setVisibility(View.GONE);
                lmUserLayout.setVisibility(View.VISIBLE);
                loadLmAvatar(msg);
                // A plain viewer taps the linked user's avatar to open that user's card.
                lmUserLayout.setOnClickListener(v -> onLianmaiClickAvatar(msg, v));
                break;
            case 1://主播；
                MyApplication.isLinking = true;
                showChatingUser(msg);
                updateLmLayout();
                lmUserLayout.setVisibility(View.GONE);
                lmActionLayout.setVisibility(View.VISIBLE);
                tvRecharge.setVisibility(View.GONE);
                ivChangeVoice.setVisibility(View.GONE);
                resetAudioState();
                startLinkTimer(msg.getLinkDuration());
                if (msg.getLinkDuration() == 0) {
                    playLianmaiSound();
                }
                bindControls();
                break;
            case 2://连麦中的观众；
                Timer timer = lmTimer;
                if (timer != null) {
                    timer.cancel();
                }
                MyApplication.isLinking = true;
                tvLianMai.setVisibility(View.INVISIBLE);
                updateLmLayout();
                lmUserLayout.setVisibility(View.GONE);
                lmActionLayout.setVisibility(View.VISIBLE);
                ivChangeVoice.setVisibility(View.VISIBLE);
                resetAudioState();
                if (msg.getLinkDuration() == 0) {
                    checkLinkBalance();
                    scheduleBalanceTimeout();
                } else {
                    fetchLinkTime();
                }
                startLinkTimer(msg.getLinkDuration());
                bindControls();
                break;
            default:
                break;
        }
    }


    final void onLianmaiClickAvatar(LiveMessage localLiveMessage, View view) {
        ViewerListAdapter adapter = viewerAdapter;
        if (adapter != null) {
            adapter.showUserCard(localLiveMessage.getLinkUid());
        }
    }

    /**
     * Avatar URLs containing that host are not loaded directly; the avatar saved in AvatarDao for
     * the link uid is used instead. Both paths resize to AVATAR_SIZE.
     */
    private void loadLmAvatar(LiveMessage msg) {
        if (msg.getLinkAvatar() != null && msg.getLinkAvatar().contains("thirdwx.qlogo.cn")) {
            String avatar = AvatarDao.getInstance().getAvatar(String.valueOf(msg.getLinkUid()));
            Glide.with(getContext()).load(DensityUtils.resizeImageUrl(avatar, DensityUtils.AVATAR_SIZE)).dontAnimate().into(lmUserAvator);
        } else {
            Glide.with(getContext()).load(DensityUtils.resizeImageUrl(msg.getLinkAvatar(), DensityUtils.AVATAR_SIZE)).dontAnimate().into(lmUserAvator);
        }
    }

    /**
     * Fills the anchor-side row with the linked user's avatar, level icon, name and fan level.
     * Role 3 names are blanked, and the anchor also gets the remark-edit button.
     */
    private void showChatingUser(LiveMessage msg) {
        if (msg == null) {
            return;
        }
        Glide.with(getContext()).load(DensityUtils.resizeImageUrl(msg.getLinkAvatar(), DensityUtils.AVATAR_SIZE)).dontAnimate().into(civCahtingAvatarOfUser);
        if(msg.getExtra()!=null && !TextUtils.isEmpty(msg.getExtra().getLevelIcon())){
            Glide.with(getContext()).load(DensityUtils.resizeImageUrl(msg.getExtra().getLevelIcon(), DensityUtils.AVATAR_SIZE)).dontAnimate().into(ivChatingLevel);
        }
        if(msg.getNickname() != null){
            tvNameChating.setText(msg.getNickname());
            if(msg.getRole() == 3){
                tvNameChating.setText("");
            }else{
                RemarkNickHelper.Companion.newInstance(getActivity()).showNickname(msg.getFromUid(), tvNameChating);
            }
        }
        showEnterGrade(msg, vFansLevelChating);
        if(isHost){
            ivMyEdit.setVisibility(View.VISIBLE);
            ivMyEdit.setOnClickListener(v -> onRemarkEditClick(msg, v));
        }
    }

    final void onRemarkEditClick(LiveMessage msg, View view) {
        // Role 3 users cannot be given a remark. Errors opening the editor are swallowed.
        if (msg == null) {
            return;
        }
        if (msg.getRole() == 3) {
            return;
        }
        try {
            RemarkNickHelper.Companion.newInstance(Objects.requireNonNull(getActivity())).setUserId(msg.getFromUid()).show();
        } catch (Exception e) {
        }
    }

    private void bindControls() {
        // The icons are refreshed before the listeners are attached, so the controls match the
        // state set by resetAudioState.
        refreshMicIcon();
        refreshSpeakerIcon();
        tvRecharge.setOnClickListener(this::onRechargeClick);
        tvHangup.setOnClickListener(this::onHangupClick);
        ivDisAudio.setOnClickListener(this::onMuteClick);
        ivOutAudio.setOnClickListener(this::onSpeakerClick);
        ivChangeVoice.setOnClickListener(this::onVoiceChangeClick);
    }

    final void onRechargeClick(View view) {
        // Opens recharge with request code 3, which onActivityResult treats as a top-up during a
        // link.
        showNoMoneyDialogForLink(3);
    }

    /**
     * 结束连麦；
     * */
    final void onHangupClick(View view) {
        stopLinkRequest();
    }

    /**
     * 切换静音，失败则恢复；
     * */
    final void onMuteClick(View view) {
        // Toggles with XOR and calls the engine. A negative result flips the flag back and shows a
        // toast, so the icon never shows a state the engine refused.
        isSilent ^= true;
        if (chatManager.muteLocalAudio(isSilent) < 0) {
            chatManager.showToast("切换是否静音失败");
            isSilent ^= true;
        } else {
            refreshMicIcon();
        }
    }

    /**
     * Same toggle-and-revert pattern as onMuteClick, for the speaker.
     */
    final void onSpeakerClick(View view) {
        isSpeakerOn ^= true;
        if (chatManager.setEnableSpeaker(isSpeakerOn) < 0) {
            isSpeakerOn ^= true;
            chatManager.showToast("切换是否外放失败");
        } else {
            refreshSpeakerIcon();
        }
    }
    /**
     * 打开变声弹窗；
     * */
    final void onVoiceChangeClick(View view) {
        // The voice-change dialog is created once. Index 0 sets the off icon and any other index
        // the on icon.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (liveMagicVoiceDialog == null) {
            liveMagicVoiceDialog = LiveMagicVoieDialog.newInstance();
            liveMagicVoiceDialog.setOnVoiceSelectListener(index -> {
                chatManager.setVoiceChanger(index);
                if (index == 0) {
                    ivChangeVoice.setImageResource(R.drawable.icon_biansheng_off);
                } else {
                    ivChangeVoice.setImageResource(R.drawable.icon_biansheng_on);
                }
            });
        }
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager() != null) {
            liveMagicVoiceDialog.show(getActivity().getSupportFragmentManager());
        }
    }

    private void refreshMicIcon() {
        if (isSilent) {
            ivDisAudio.setImageResource(R.drawable.icon_voice_zeroa2);
        } else {
            ivDisAudio.setImageResource(R.drawable.icon_jingyin_off);
        }
    }

    private void refreshSpeakerIcon() {
        if (isSpeakerOn) {
            ivOutAudio.setImageResource(R.drawable.icon_voice_playa2);
        } else {
            ivOutAudio.setImageResource(R.drawable.icon_waifang_off);
        }
    }

    private void checkLinkBalance() {
        // Code 0 keeps the link. Code 2 shows the message but keeps the link. Any other code, or a
        // request error, resets this viewer to audience.
        ApiClient.checkLinkBalance(channelName, new ApiCallback<PayConfig>() {
            @Override
            public void onSuccess(int i, PayConfig value) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (value.getCode() == 2) {
                    chatManager.showToast(value.getMessage());
                    return;
                }
                if (value.getCode() != 0) {
                    chatManager.showToast(value.getMessage());
                    resetToAudience();
                }
            }

            @Override
            public void onError(ApiException me) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                resetToAudience();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void playLianmaiSound() {
        // A one-stream pool is created once. When the sound finishes loading it plays, then plays
        // again 3 seconds later.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                soundPool.play(soundId, 15.0F, 15.0F, 0, 0, 1.0F);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.play(soundId, 15.0F, 15.0F, 0, 0, 1.0F);
                    }
                }, 3000L);
            }
        });
        soundId = soundPool.load(getActivity(), R.raw.live_lianmai, 1);
    }

    /**
     * 连麦计时，剩余180秒时提示充值；
     */
    private void startLinkTimer(int startTime) {
        // Restarts the clock from startTime. The first tick runs at once and adds one, so a fresh
        // link shows 1 second straight away. The warning fires only on the tick where the time
        // left equals exactly 180; a limit already below 180 when fetched never triggers it.
        linkSeconds = startTime;
        Timer timer = durationTimer;
        if (timer != null) {
            timer.cancel();
        }
        durationTimer = new Timer();
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        linkSeconds++;
                        tvLmState.setText("" + DensityUtils.formatDuration(linkSeconds));
                        if (linkLimitSeconds - (linkSeconds - lastLinkSeconds) == 180) {
                            showNoMoneyDialog(3, "为了避免连麦中断快去充值吧!");
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    /**
     * 可用时长用完后结束连麦；
     */
    private void scheduleBalanceTimeout() {
        // Ends the link after linkLimitSeconds times 1000 ms, so 300 seconds gives 300000 ms. It
        // sends type 7 through stopLinkRequest. fetchLinkTime calls it again, so the countdown
        // restarts from each fetch.
        Timer timer = balanceTimer;
        if (timer != null){
            timer.cancel();
        }
        balanceTimer = new Timer();
        balanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnMain(()->{
                    chatManager.showToast("余额不足了～");
                    stopLinkRequest();
                    balanceTimer.cancel();
                });
            }
        }, linkLimitSeconds * 1000);
    }
    /**
     * Sets the limit and moves the baseline lastLinkSeconds to the current count, then reschedules
     * the timeout. The 180-second warning and the timeout both count from this point.
     */
    private void fetchLinkTime() {
        ApiClient.getLinkPayConfig(channelName, new ApiCallback<PayConfig>() {
            @Override
            public void onSuccess(int i, PayConfig config) {
                if (getActivity() == null || getActivity().isFinishing() || config == null) {
                    return;
                }
                linkLimitSeconds = config.getRemainSeconds();
                lastLinkSeconds = linkSeconds;
                scheduleBalanceTimeout();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException me) {

            }
        });
    }

    /**
     * Uses the cached payConfig when it has pay data. Otherwise it fetches the config first, and
     * passes isDefault true when none came back or the request failed.
     */
    private void showNoMoneyDialogForLink(final int requestCode) {
        PayConfig config = payConfig;
        if (config != null && config.getPayData() != null) {
            chargeOrRecharge(requestCode, false);
        } else {
            ApiClient.getLinkPayConfig(channelName, new ApiCallback<PayConfig>() {
                @Override
                public void onSuccess(int i1, PayConfig result) {
                    if (getActivity() == null || getActivity().isFinishing() || result == null) {
                        return;
                    }
                    payConfig = result;
                    if (payConfig != null && payConfig.getPayData() != null) {
                        chargeOrRecharge(requestCode, false);
                    } else {
                        chargeOrRecharge(requestCode, true);
                    }
                }

                @Override
                public void onError(ApiException me) {
                    chargeOrRecharge(requestCode, true);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    /**
     * 恢复默认音频状态；
     */
    private void resetAudioState() {
        // Back to defaults for a new or ended link: unmuted, speaker off when a headset is plugged
        // and on otherwise, and voice changer 0.
        isSilent = false;
        chatManager.muteLocalAudio(false);
        if (MyApplication.getInstance().headsetPlugged) {
            isSpeakerOn = false;
            chatManager.setEnableSpeaker(false);
        } else {
            isSpeakerOn = true;
            chatManager.setEnableSpeaker(true);
        }
        chatManager.setVoiceChanger(0);
    }

    /**
     * 结束连麦
     * */
    private void stopLianmai() {
        // Runs on every client for type 7. The anchor stops its clock, zeroes linkSeconds and
        // clears remoteStats. A linked viewer returns to audience and reports the end to the
        // server. The timers are cancelled below before that reply, so linkSeconds stays at the
        // final count for the 720-second check.
        MyApplication.isLinking = false;
        if (isHost) {
            chatManager.showToast("");
            resetAudioState();
            Timer timer = durationTimer;
            if (timer != null) {
                timer.cancel();
            }
            linkSeconds = 0;
            remoteStats = new RtcQualityStats();
            tvDisableStatus.setVisibility(View.GONE);
        }

        if (liveRole == 2) {
            chatManager.showToast("");
            resetAudioState();
            liveRole = 0;
            if (chatManager.setClientRole(2) < 0) {
                showHangupFailureDialog();
            }
            tvLianMai.setVisibility(View.VISIBLE);
            ApiClient.endLinkMic(channelName, 3, new ApiCallback<PayConfig>() {
                @Override
                public void onSuccess(int i, PayConfig result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    refreshBalance(true);
                    //连麦时间大于等于12分钟则打开评价页；
                    if (linkSeconds >= 720) {
                        // At 720 seconds or more (12 minutes) the rating screen opens, so a
                        // 750-second link is rated while a 600-second one is not.
                        openMarkVoice();
                    } else {
                        if (durationTimer != null) {
                            durationTimer.cancel();
                        }
                        linkSeconds = 0;
                    }
                }

                @Override
                public void onError(ApiException me) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    refreshBalance(true);
                    if (linkSeconds >= 720) {
                        openMarkVoice();
                    } else {
                        if (durationTimer != null) {
                            durationTimer.cancel();
                        }
                        linkSeconds = 0;
                    }
                }

                @Override
                public void onStart() {

                }
            });
            Dialog dialog = noMoneyDialog;
            if (dialog != null && dialog.isShowing()) {
                noMoneyDialog.dismiss();
            }
        }
        Timer duration = durationTimer;
        if (duration != null) {
            duration.cancel();
        }
        Timer balance = balanceTimer;
        if (balance != null) {
            balance.cancel();
        }
        // Plain viewers only reach this part: the link panels are hidden and linkUid goes back to
        // 0.
        lmLayout.setVisibility(View.GONE);
        lmUserLayout.setVisibility(View.GONE);
        linkUid = 0;
    }

    /**
     * 下麦失败时弹窗，再次失败则退出直播间；
     * */
    private void showHangupFailureDialog() {
        // The user can retry going back to audience once. A second failure ends the live with the
        // engine's result code in the reason.
        DialogUtils.showAlertDialog(getActivity(), false, "", "", "", i -> {
            int result = chatManager.setClientRole(2);
            if (result < 0) {
                chatManager.showToast("挂断失败，正在退出直播间");
                endLive("yuyin_change_role_" + result);
            }
        });
    }
    /**
     * 打开连麦评价页；
     * */
    private void openMarkVoice() {
        // The duration is put into the intent before linkSeconds is zeroed.
        Intent intent = new Intent(getActivity(), MarkVoiceActivity.class);
        intent.putExtra("avatar",linkAvatar);
        intent.putExtra("duration",linkSeconds);
        Timer timer = durationTimer;
        if(timer != null){
            timer.cancel();
        }
        linkSeconds = 0;
        intent.putExtra("channel",channelName);
        startActivity(intent);
    }
    /**
     * Pay data from applyLinkMic or getLinkPayConfig. It is reused by showNoMoneyDialogForLink and
     * passed to RechargeActivity.
     */
    private PayConfig payConfig;

    /**
     * 余额不足弹窗；
     * */
    public void showNoMoneyDialog(int dataType, String hint) {
        // Built once. The hint and listeners are set again on every call, so the pay button uses
        // the latest dataType. The back key is consumed, leaving the close view or a recharge
        // result to dismiss the dialog.
        if (noMoneyDialog == null) {
            noMoneyDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams params = noMoneyDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.7f;
            noMoneyDialog.getWindow().setAttributes(params);
            noMoneyDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            noMoneyDialog.setContentView(R.layout.dialog_pay_for_nomoney);
            noMoneyDialog.setCanceledOnTouchOutside(false);
            noMoneyDialog.setOnDismissListener(dialog -> LiveRoomActivity.Companion.onDialogDismiss(getActivity()));
            payButton = (Button) noMoneyDialog.findViewById(R.id.btn_pay);
            noMoneyCloseView = (ImageView) noMoneyDialog.findViewById(R.id.close);
            noMoneyHint = (TextView) noMoneyDialog.findViewById(R.id.tv_hinth);
        }
        noMoneyHint.setText(hint);
        payButton.setOnClickListener(v -> onPayAndLinkClick(dataType, v));
        noMoneyCloseView.setOnClickListener(this::onNoMoneyCloseClick);
        noMoneyDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        if (!noMoneyDialog.isShowing()) {
            Dialog dialog = noMoneyDialog;
            dialog.show();
            VdsAgent.showDialog((Dialog) dialog);
        }
    }

    final void onPayAndLinkClick(int dataType, View v) {
        showNoMoneyDialogForLink(dataType);
    }

    final void onNoMoneyCloseClick(View v) {
        Dialog dialog = noMoneyDialog;
        if (dialog != null && dialog.isShowing()) {
            noMoneyDialog.dismiss();
        }
    }

    private void chargeOrRecharge(int type, boolean isDefault) {
        // A bind state of "-1" blocks payment with a toast. Otherwise it opens the wallet or
        // RechargeActivity with request code type (2 or 3). The price goes over as price / 100, so
        // 1999 becomes 19.99.
        if (PrefUtils.getBindState().equals("-1")) {
            chatManager.showToast("");
            return;
        }
        if (DensityUtils.useWallet()) {
            WalletActivity.start(getActivity(), type);
        } else {
            Intent intent = new Intent(getActivity(), RechargeActivity.class);
            intent.putExtra("remind", "*通话后免费时长优先扣除");
            intent.putExtra("isDefault", isDefault);
            PayConfig config = payConfig;
            if (config != null) {
                intent.putExtra("payconfig", config);
            }
            double value = price;
            intent.putExtra("value", value / 100.0);
            startActivityForResult(intent, type);
        }
    }

    /**
     * 退出确认弹窗；
     */
    public void showLeaveConfirm() {
        // The prompt mentions an active link when linkSeconds is above 0. With no context at all
        // it leaves the room without asking.
        StringBuilder builder = new StringBuilder();
        if (linkSeconds > 0) {
            builder.append("还有用户在连麦，");
        }
        builder.append("");
        if (isHost) {
            builder.append("");
        } else {
            builder.append("");
        }
        StringBuilder message = builder.append("");
        FragmentActivity activity = getActivity();
        Context context;
        if (activity == null) {
            context = getContext();
        } else {
            context = activity;
        }
        if (context == null) {
            endLive("");
            return;
        }
        DialogUtils.showConfirmDialog(context, "", message.toString(), "", i -> endLive(""), "",
                i -> LiveRoomActivity.Companion.onDialogDismiss(getActivity()));
    }

    /**
     * 退出直播间；
     * */
    public void endLive(String reason) {
        // Ends any active link first. The anchor closes the live and a viewer leaves it; both go
        // back to the list on success or error, but a null success reply keeps the fragment where
        // it is. The living flag and the saved room are cleared without waiting for the reply.
        if (linkSeconds > 0) {
            stopLinkRequest();
        }
        if (liveEntity == null || liveEntity.getChannel() == null) {
            MyApplication.isLiving = false;
            returnToMain();
            return;
        }
        if (isHost) {
            ApiClient.closeLive(reason, liveEntity.getChannel(), new ApiCallback<ApiResponse>() {
                @Override
                public void onStart() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        chatManager.showLoading("");
                    }
                }

                @Override
                public void onSuccess(int i, ApiResponse response) {
                    chatManager.hideLoading();
                    if (getActivity() == null || getActivity().isFinishing() || response == null) {
                        return;
                    }
                    returnToMain();
                }

                @Override
                public void onError(ApiException me) {
                    chatManager.hideLoading();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        returnToMain();
                    }
                }
            });
        } else {
            ApiClient.leaveLive(reason, liveEntity.getChannel(), new ApiCallback<ApiResponse>() {
                @Override
                public void onStart() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        chatManager.showLoading("");
                    }
                }

                @Override
                public void onSuccess(int i, ApiResponse response) {
                    chatManager.hideLoading();
                    if (getActivity() == null || getActivity().isFinishing() || response == null) {
                        return;
                    }
                    returnToMain();
                }

                @Override
                public void onError(ApiException me) {
                    chatManager.hideLoading();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        returnToMain();
                    }
                }
            });
        }
        MyApplication.isLiving = false;
        PrefUtils.clearLiveRoom();
    }

    /**===============================================观众连麦预弹窗===============================================*/
    private void showLianmaiPreDialog(String anchorUrl, String viewerUrl, int price) {
        // Built once. The avatars load when their URLs are non-empty, and the price shows divided
        // by 100, so 300 shows 3.0.
        if (getContext() == null) {
            return;
        }
        if (lianmaiPreDialog == null) {
            lianmaiPreDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams params = lianmaiPreDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.7f;
            lianmaiPreDialog.getWindow().setAttributes(params);
            lianmaiPreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lianmaiPreDialog.setContentView(R.layout.dialog_lianmai_pre_layout);
            lianmaiPreDialog.setCanceledOnTouchOutside(false);
            lianmaiPreClose = lianmaiPreDialog.findViewById(R.id.tv_close);
            lianmaiPreTitle = lianmaiPreDialog.findViewById(R.id.tv_title);
            lianmaiPreAnchorAvatar = lianmaiPreDialog.findViewById(R.id.lmAnchorAvator);
            lianmaiPreViewerAvatar = lianmaiPreDialog.findViewById(R.id.lmViewerAvator);
            lianmaiPrePrice = lianmaiPreDialog.findViewById(R.id.tv_price);
            lianmaiPreComeOn = lianmaiPreDialog.findViewById(R.id.tv_come_on);
            lianmaiPreClose.setOnClickListener(this::onLianmaiPreClose);
            lianmaiPreDialog.setOnDismissListener(di -> LiveRoomActivity.Companion.onDialogDismiss(getActivity()));
        }
        if(!TextUtils.isEmpty(anchorUrl)){
            Glide.with(getContext()).load(anchorUrl).dontAnimate().centerCrop().into(lianmaiPreAnchorAvatar);
        }
        if(!TextUtils.isEmpty(viewerUrl)){
            Glide.with(getContext()).load(viewerUrl).dontAnimate().centerCrop().into(lianmaiPreViewerAvatar);
        }
        float fPrice = price / 100.0F;
        lianmaiPrePrice.setText(""+fPrice+"");
        lianmaiPreComeOn.setOnClickListener(this::onLianmaiClick);
        if (!lianmaiPreDialog.isShowing()) {
            lianmaiPreDialog.show();
            VdsAgent.showDialog(lianmaiPreDialog);
        }
    }

    final void onLianmaiPreClose(View view) {
        lianmaiPreDialog.dismiss();
    }

    /**
     * 检查录音权限，有则开始连麦，否则提示；
     */
    final void onLianmaiClick(View view) {
        // The legacy path checks audio permission itself; the newer path asks through
        // requestMicPermission. The pre-dialog is dismissed either way.
        if (DensityUtils.useLegacyPermissionCheck()) {
            if (AudioPermission.isGranted(getActivity())) {
                startLianmai();
            } else {
                List<String> permissions = new ArrayList<>();
                permissions.add("android.permission.RECORD_AUDIO");
                permissions.add("android.permission.CAMERA");
                DialogUtils.showPermissionDialog(getActivity(), "需要麦克风权限", "没有麦克风，再好的戏也出不来", permissions);
            }
        } else {
            requestMicPermission();
        }
        lianmaiPreDialog.dismiss();
    }

    /**
     * Link-rules dialog with an agreement toggle. Its views are bound when the dialog is first
     * built.
     */
    private Dialog noMicDialog;
    ImageView noMicCloseView;
    TextView noMicTitle;
    ImageView noMicToggleView;

    /**
     * 连麦须知弹窗，勾选同意后才可继续；
     */
    private void showNoMicDialog(String anchorAvatar, String viewerAvatar, int price) {
        // The continue listener is attached only when the dialog is first built. It keeps the
        // avatars from that first call but reads the price field at click time.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (noMicDialog == null) {
            noMicDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams params = noMicDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.7f;
            noMicDialog.getWindow().setAttributes(params);
            noMicDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            noMicDialog.setContentView(R.layout.dialog_lianmai_wugua);
            noMicDialog.setCanceledOnTouchOutside(false);
            noMicCloseView = noMicDialog.findViewById(R.id.close);
            noMicTitle = noMicDialog.findViewById(R.id.title);
            noMicToggleView = noMicDialog.findViewById(R.id.tb);
            Button button = noMicDialog.findViewById(R.id.btn_continue);
            noMicToggleView.setOnClickListener(view -> onMicAgreeToggle(button, view));
            button.setOnClickListener(view -> onNoMicConfirm(anchorAvatar, viewerAvatar, LiveChannelFragment.this.price, view));
            noMicCloseView.setOnClickListener(this::onNoMicCancel);
        }
        // Puts the anchor's nickname in place of the XXX placeholder and stores the result back in
        // noMicTemplate before formatting it as HTML into the title.
        noMicTemplate = noMicTemplate.replaceAll("XXX", anchorUser.getNickname() == null ? "" : anchorUser.getNickname());
        String template = noMicTemplate;
        if (template != null) {
            TextView title = noMicTitle;
            if (title != null) {
                title.setText(HtmlFormatter.format(template));
            }
        }
        if (!noMicDialog.isShowing()) {
            noMicDialog.show();
            VdsAgent.showDialog(noMicDialog);
        }
    }

    /**
     * Toggles agreement. The continue button shows at full alpha when agreed and at 0.4 when not.
     */
    final void onMicAgreeToggle(Button button, View view) {
        isMicAgreed ^= true;
        if (isMicAgreed) {
            noMicToggleView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_blue_3cacdf));
            button.setAlpha(1.0F);
        } else {
            noMicToggleView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_blue_dot));
            button.setAlpha(0.4F);
        }
    }

    /**
     * Ignored until agreed. Otherwise it opens the price dialog and closes this one.
     */
    final void onNoMicConfirm(String anchorAvatar, String viewerAvatar, int price, View view) {
        if (isMicAgreed) {
            showLianmaiPreDialog(anchorAvatar, viewerAvatar, price);
            noMicDialog.dismiss();
        }
    }

    final void onNoMicCancel(View view) {
        if (noMicDialog.isShowing()) {
            noMicDialog.dismiss();
        }
    }

    private void requestMicPermission() {
        // Video rooms fall through to starting the link when the system reports the permission as
        // granted despite the denial. Audio rooms choose only between the permission dialog and
        // the settings dialog.
        if (liveEntity.getLiveType() == 1) {
            AndPermission.with(getActivity())
                    .permission("android.permission.RECORD_AUDIO")
                    .onGranted(permissions -> startLianmai())
                    .onDenied(permissions -> {
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})) {
                            DialogUtils.showPermissionDialog(getActivity(), "需要麦克风权限", "没有麦克风，再好的戏也出不来", permissions);
                        } else if (!AudioPermission.isGranted(getActivity())) {
                            DialogUtils.showPermissionSettingDialog(getActivity(), "需要麦克风权限", "没有麦克风，再好的戏也出不来", id -> requestMicPermission());
                        } else {
                            startLianmai();
                        }
                    })
                    .start();
        } else {
            AndPermission.with(getActivity())
                    .permission("android.permission.RECORD_AUDIO")
                    .onGranted(permissions -> startLianmai())
                    .onDenied(permissions -> {
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            DialogUtils.showPermissionDialog(getActivity(), "需要麦克风权限", "没有麦克风，再好的戏也出不来", permissions);
                        } else {
                            DialogUtils.showPermissionSettingDialog(getActivity(), "需要麦克风权限", "没有麦克风，再好的戏也出不来", id -> requestMicPermission());
                        }
                    })
                    .start();
        }
    }
    private void startLianmai() {
        // Logs the "qiangmai" event, then applies for the mic.
        DensityUtils.onEvent(getActivity(), "qiangmai");
        observeStarPolice();
    }

    /**
     * 退出直播间，回到直播列表；
     */
    private void returnToMain() {
        // Success and error do the same thing: open LiveListActivity with pageSource under the
        // empty key, and finish the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DensityUtils.exitLiveRoom(liveEntity.getChannel(), new ApiCallback<QiniuUploadResp>() {
            @Override
            public void onSuccess(int i, QiniuUploadResp resp) {
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                intent.putExtra("", pageSource);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(ApiException me) {
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                intent.putExtra("", pageSource);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if(headsetReceiver != null && getActivity() != null){
                getActivity().unregisterReceiver(headsetReceiver);
            }
            if (chatManager != null) {
                chatManager.release();
                if (isHost) {
                    chatManager.setupLocalVideo(false, null, 0);
                }
            }
            cancelTimers();
            if (giftQueue != null) {
                giftQueue.release();
                giftQueue = null;
            }
            LiveEventBusUtils.postStringEvent("live_gift_close_live", "live_gift_close_live");
            RtmManager.getInstance().leaveChannel(() -> null, c -> null);
            RtmManager.getInstance().releaseChannel();
        }catch (Exception e){
        }
    }

    /**
     * 给消息附加当前用户的等级信息；
     */
    private void attachChannelInfo(LiveMessage lm) {
        // Replaces the message's extra with the user's level icon (when non-empty) and fan level
        // (when above 0), then applies the role override.
        if (currentUser == null) {
            return;
        }
        MessageExtra messageExtra = new MessageExtra();
        if (!TextUtils.isEmpty(currentUser.getLevelIcon())) {
            messageExtra.setLevelIcon(currentUser.getLevelIcon());
        }
        if (currentUser.getFansLevel() > 0) {
            messageExtra.setFansLevel(currentUser.getFansLevel());
        }
        lm.setExtra(messageExtra);
        applyCallRole(lm);
    }

    /**
     * 用户类型为1时消息角色设为3；
     * */
    private void applyCallRole(LiveMessage lm) {
        // Runs after callers set the role, so userType 1 always ends up as role 3. Receivers blank
        // names for role 3 in banners, entries and the link row.
        if (currentUser != null && lm != null) {
            if (currentUser.getUserType() == 1) {
                lm.setRole(3);
            }
        }
    }
    /**
     * 发送文字消息；
     * */
    private void sendChatMessage(String content) {
        // The server filters the text and returns filter_content, which is what gets broadcast and
        // shown locally. The draft is cleared only here, on success.
        ApiClient.sendLiveMessage(content, liveEntity.getChannel(), 0, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int i, ApiResponse response) {
                if (getActivity() == null || getActivity().isFinishing() || response == null) {
                    return;
                }
                String filterContent = response.getString("filter_content");
                if (filterContent == null) {
                    filterContent = "";
                }
                LiveMessage localLiveMessage = new LiveMessage();
                localLiveMessage.setType(0);
                localLiveMessage.setContent(filterContent);
                if (currentUser != null) {
                    localLiveMessage.setFromUid(currentUser.getId().intValue());
                    localLiveMessage.setNickname(currentUser.getNickname());
                }
                localLiveMessage.setRole(liveRole);
                attachChannelInfo(localLiveMessage);
                chatManager.sendMessage(localLiveMessage);
                onChatMessage(localLiveMessage);
                chatContent = "";
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException me) {
            }
        });
    }
    /**
     * 发送礼物消息；
     * */
    private void sendGiftMessage(GiftItem giftItem) {
        // Gifts without a name or image, or with id 0, are dropped. The nickname is the profile
        // nickname when the saved nickname is empty, else currentUser's nickname, else the uid as
        // text. toUid is set to the sender's own uid, which onGiftReceived reads as the sender.
        if (giftItem == null) {
            return;
        }
        if (chatManager != null) {
            LiveMessage localLiveMessage = new LiveMessage();
            localLiveMessage.setType(16);
            LiveMessage.GiftInfo giftInfo = new LiveMessage.GiftInfo();
            giftInfo.setName(giftItem.getName());
            giftInfo.setImage(giftItem.getImageUrl());
            giftInfo.setId(giftItem.getId());
            giftInfo.setCartoonUrl(giftItem.getCartoonUrl());
            if (TextUtils.isEmpty(giftInfo.getName()) || TextUtils.isEmpty(giftInfo.getImage()) || giftInfo.getId() == 0) {
                return;
            }
            localLiveMessage.setGift(giftInfo);
            localLiveMessage.setAvatar(currentUser.getAvatar());
            if (TextUtils.isEmpty(PrefUtils.getNickname())) {
                localLiveMessage.setNickname(MyApplication.getInstance().getLocalUserProfile().getNickname());
            } else if (!TextUtils.isEmpty(currentUser.getNickname())) {
                localLiveMessage.setNickname(currentUser.getNickname());
            } else {
                localLiveMessage.setNickname("" + MyApplication.getInstance().getCurrentUser().getUid());
            }
            localLiveMessage.setToUid(MyApplication.getInstance().getCurrentUser().getUid());
            attachChannelInfo(localLiveMessage);
            chatManager.sendMessage(localLiveMessage);
            runOnMain(() -> onGiftReceived(localLiveMessage));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isSend = data.getBooleanExtra("isSend", false);
                String content = data.getStringExtra("content");
                if (isSend) {
                    if (isBanned) {
                        return;
                    }
                    sendChatMessage(content);
                } else {
                    chatContent = content;
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (liveRole == 0) {
                observeStarPolice();
            } else {
                fetchLinkTime();
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Dialog dialog = noMoneyDialog;
            if (dialog != null && dialog.isShowing()) {
                noMoneyDialog.dismiss();
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            fetchLinkTime();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Dialog dialog = noMoneyDialog;
            if (dialog != null && dialog.isShowing()) {
                noMoneyDialog.dismiss();
            }
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            sendGiftMessage((GiftItem) data.getSerializableExtra("liveGiftBean"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 2) {
            if (requestCode == 4) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLianmai();
                } else {
                    chatManager.showToast("没有音频权限");
                }
                Dialog dialog = lianmaiPreDialog;
                if (dialog != null && dialog.isShowing()) {
                    lianmaiPreDialog.dismiss();
                }
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService("vibrator");
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(1000L);
                new Handler().postDelayed(() -> getActivity().runOnUiThread(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && vibrator != null) {
                        vibrator.cancel();
                    }
                }), 1000L);
            }
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
    }

    /**
     * Callback from the viewer and chat adapters when the anchor picks a user to give free link
     * time to.
     */
    public interface GiveTimeListener {
        void onGiveTime(LiveUser user);
    }
}
