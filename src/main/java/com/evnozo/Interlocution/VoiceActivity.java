/*
 * Runs a one-to-one paid voice call screen, either as the callee answering an incoming invitation
 * (callType 0) or as the caller placing one (callType 1). onCreate reads the call parameters,
 * builds the panels, creates an Agora RtcEngine for audio only, starts a 3-second cancel cooldown
 * and subscribes to LiveEventBus channels for login loss, chat messages and RTM invitation
 * results. The caller goes from the wugua agreement dialog to an online check, a server call
 * request and an RTM invitation with a 40-second timeout, and joins the channel when the
 * invitation is accepted. The callee joins when the accept button is tapped. Once two joins are
 * counted the in-call panel appears; for the caller the server confirms the connection and a
 * polled balance drives a per-second countdown. Which panel is visible (rlCalling shown means
 * connected) decides which end status is reported, and finish() is reached only after finishCall
 * uploads the Agora log.
 */
package com.evnozo.Interlocution;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meetsl.scardview.SCardView;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.QiniuUploadResp;
import com.evnozo.Interlocution.entity.RtcQualityStats;
import com.evnozo.Interlocution.entity.CallInfo;
import com.evnozo.Interlocution.entity.PayConfig;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.FullScreenDialogs;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.dialog.RemarkNickHelper;
import com.evnozo.Interlocution.utils.remark.RemarkPopup;
import com.evnozo.Interlocution.utils.rtm.InvitationInfo;
import com.evnozo.Interlocution.utils.rtm.RtmManager;
import com.evnozo.Interlocution.view.RadarView;
import com.evnozo.Interlocution.view.SixTextView;
import com.evnozo.Interlocution.view.popup.CommonPopup;
import com.evnozo.core.log.Logger2;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Uses the fully qualified class name as the log tag.
   */
  private final String TAG = VoiceActivity.class.getName();
  private final int startMode = 1;
  @BindView(R.id.btn_calling_speaktype)
  ImageView btnCallingType;
  @BindView(R.id.btn_calling_playtype)
  ImageView ivCallingPlaytype;
  @BindView(R.id.btn_calling_off)
  ImageView btnCallingOff;
  @BindView(R.id.btn_callh_off)
  ImageView btnCallhOff;
  @BindView(R.id.btn_call_off)
  ImageView btnCallOff;
  @BindView(R.id.btn_call_on)
  ImageView btnCallOn;
  private String userName;
  @BindView(R.id.btn_pay)
  TextView btnPay;
  /**
   * Filled in initAgora from the local user profile and sent as the "avatar" field of the outgoing
   * invitation payload in inviteUser.
   */
  private String myAvatar = "";//头像地址
  /* 通话类型
   * 0.被叫
   * 1.主叫
   * */
  private int callType;
  /**
   * Set to true only in the callType 1 branch of setupCallMode; it picks the caller-side or
   * callee-side status code whenever a call is ended or reported.
   */
  private boolean isInviteMode = false;
  /**
   * Both toggles flip only after the engine call returns 0, so a failed engine call leaves the
   * flag and the icon as they were.
   */
  private boolean micOn = true;
  private boolean speakerOn = true;
  private String account;
  private String avatar;
  /**
   * Starts from the intent or route parameters; the caller overwrites it with the server's channel
   * in requestCall and again with the channel id of the accepted invitation.
   */
  private String channelName;
  /**
   * For the callee this is the token used to join on accept; the caller gets it from the server
   * and forwards it to the callee inside the invitation payload.
   */
  private String toToken;
  /**
   * The caller's own join token from requestCall; joinChannel stores whichever token it joins with
   * here, and onRequestToken renews with it.
   */
  private String rtcToken;
  private String postId = "";

  @BindView(R.id.iv_background_blue)
  ImageView ivBackgroundBlue;
  @BindView(R.id.rl_callme)
  RelativeLayout rlCallme;
  @BindView(R.id.llName)
  LinearLayout llName;
  @BindView(R.id.civ)
  CircleImageView civ;

  @BindView(R.id.tv_name)
  TextView tvName;
  @BindView(R.id.tvAsk)
  TextView tvAsk;
  @BindView(R.id.tvTime)
  TextView tvTime;
  @BindView(R.id.tvHint)
  TextView tvHint;
  @BindView(R.id.ivMore)
  ImageView ivMore;
  @BindView(R.id.btn_q_history)
  TextView btnQHistory;
  @BindView(R.id.rl_callh)
  RelativeLayout rlCallh;
  @BindView(R.id.rlCalling)
  RelativeLayout rlCalling;
  @BindView(R.id.llCall)
  RelativeLayout llCall;
  @BindView(R.id.btn_calling_chat)
  ImageView btnCallingChat;
  @BindView(R.id.rv)
  RadarView rv;
  @BindView(R.id.rv2)
  RadarView rv2;
  @BindView(R.id.fansLevel)
  SixTextView fansLevel;
  @BindView(R.id.allLevel)
  ImageView allLevel;
  @BindView(R.id.viewDot)
  View viewDot;
  @BindView(R.id.rl_root)
  RelativeLayout rlRoot;
  private String chatAccid;
  private String allConsumptionImg;
  private String questionId;
  private int userConsumptionLevel;
  private int selfUid;//登录成功id
  /**
   * Loaded from the server balance in checkCallStatus and decremented once per second in
   * tickCountDown; 180 and 60 trigger warnings and zero or below ends the call.
   */
  private int remainingSeconds = 0;//剩余时间
  /**
   * Seconds between balance polls, set only in inviteUser; startPolling ends the call when it is
   * zero or below.
   */
  private int pollInterval;//轮询时间
  private int pendingCount = 0;
  /**
   * Counts seconds from the invitation onward on a timer thread; goToChat needs at least 30 of
   * them.
   */
  private int elapsedSeconds = 0;//逝去的时间
  /**
   * Incremented by the time display each second; onDestroy opens the rating screen when it reaches
   * 720 and passes it as the duration.
   */
  private int callSeconds = 0;//通话时间

  private RtcEngine rtcEngine;
  private boolean isConnected = false;
  private Vibrator vibrator;
  private AudioManager audioManager = null;
  private MediaPlayer ringPlayer;
  /**
   * Each Timer runs its tasks on its own background thread, so tasks that touch views hop back
   * with runOnUiThread; onDestroy cancels all of these except the cooldown timer, which cancels
   * itself after firing.
   */
  private Timer countDownTimer, timeTimer, pollTimer, durationTimer, hangUpCooldownTimer;
  /**
   * Holds the server message from a low-balance status so the 180-second warning in tickCountDown
   * can show the same text in the pay dialog.
   */
  private String rechargeHint;
  private Dialog payDialog;
  private Button payButton;
  private ImageView payDialogClose;
  private TextView payHintText;
  private PayConfig payConfig;
  /**
   * Carries the 40-second invitation timeout posted in inviteUser; the accepted-invitation
   * observer and onDestroy clear every pending callback on it.
   */
  private Handler handler = new Handler();
  /**
   * Incremented once for the local join success and once for each remote user join; for example
   * the own join gives 1 and the peer's join gives 2, which triggers the connected handling, and
   * any later join runs it again because the test is >= 2.
   */
  private int joinedUsers = 0;
  /**
   * Guards showPayDialog against stacking; reset by the dialog's dismiss listener and by a
   * successful recharge result.
   */
  private boolean dialogShowing = false;
  /**
   * Set when the local user hangs up in call or the remote user goes offline, so a later
   * connection-state change does not vibrate or show the lost-network message.
   */
  private boolean hungUp = false;
  /**
   * Starts true and is cleared 3 seconds after onCreate, during which the caller's cancel button
   * only shows a busy message.
   */
  private boolean inHangUpCooldown = true;
  private RemarkPopup remarkPopup;
  /**
   * Marks a recharge opened from the top pay button, so a successful recharge result does not
   * restart the ringtone and re-place the call.
   */
  private boolean rechargeRequested = false;
  private boolean selfJoined = false;
  /**
   * Both stats holders are written from engine callbacks and read by the quality panel observer in
   * bindRtcViews when the matching code is posted.
   */
  private RtcQualityStats remoteStats = new RtcQualityStats();
  private RtcQualityStats localStats = new RtcQualityStats();
  /**
   * Receives the account of an incoming chat message and shows the red dot on the chat button when
   * it belongs to this call's peer.
   */
  private Observer<String> messageObserver = new Observer<String>() {
    @Override
    public void onChanged(String account) {
      showDotIfMatch(account);
    }

    private void showDotIfMatch(String account) {
      // 如果Activity已经销毁，不进行任何操作
      if (isFinishing() || viewDot == null) {
        return;
      }

      // chatAccid stays null until loadChatAccid succeeds, so no dot can appear before that.
      if (account != null && chatAccid != null &&
          account.equals(chatAccid)) {
        // 确保在主线程上更新UI
        runOnUiThread(() -> viewDot.setVisibility(View.VISIBLE));
      }
    }
  };
  private CommonPopup actionPopup;
  /**
   * Reapplies immersive mode when a notice reports it was dismissed, since a notice can bring the
   * system bars back.
   */
  private Observer<String> dismissObserver = it -> {
    if (!isFinishing() && it != null) {
      if (it.equals("dismiss_notice_dismiss")) {
        runOnUiThread(() -> DensityUtils.setImmersive(VoiceActivity.this));
      }
    }
  };

  /**
   * Reacts to the RTM logout signal by stopping the ring, telling the server how the call ended
   * for the current phase, vibrating if connected and closing the screen.
   */
  private Observer<String> loginFailObserver = it -> {
    if (!TextUtils.isEmpty(it) && !isFinishing()) {
      if (it != null && it.equals("agora_is_logout")) {
        runOnUiThread(() -> {
          stopRingtone();
          // Same status choice as endCallWithReason: connected calls end with 5 for the caller or
          // 6 for the callee, and unconnected ones are reported with 9.
          if (rlCalling.getVisibility() == View.VISIBLE) {
            if (isInviteMode) {
              endCall(5, "rtm_logout");
            } else {
              endCall(6, "rtm_logout");
            }

          } else {
            reportCallState(9, "rtm_logout");
          }
          Toast toast =
              Toast.makeText(VoiceActivity.this, "", Toast.LENGTH_LONG);
          toast.show();
          VdsAgent.showToast(toast);
          vibrateInCall();
          if (isFinishing()) {
            return;
          }
          finishCall();
        });
      }
    }
  };
  /**
   * A failed invitation hangs up the RTM call, reports the error code as the reason and closes;
   * finishCall is also called by the server callback, but its guard lets only the first call
   * upload the log.
   */
  private Observer<InvitationInfo> invitationFailObserver = it -> runOnUiThread(() -> {
    if (it == null || isFinishing()) {
      return;
    }
    RtmManager.getInstance()
        .hangUpCall(rtcEngine, () -> null, code -> null);
    endCallWithReason("" + it.getErrorCode());
    finishCall();
  });

  /**
   * A refused invitation shows the busy toast on the caller side, hangs up the RTM call and closes
   * without reporting a status to the server.
   */
  private Observer<InvitationInfo> inviteRefusedObserver = it -> runOnUiThread(() -> {
    if (it == null || isFinishing()) {
      return;
    }
    if (callType == 1) {
      toastMessage("陪伴师现在有事不方便接听，请稍后在拨", 1);
    }
    RtmManager.getInstance()
        .hangUpCall(rtcEngine, () -> null, code -> null);
    finishCall();
  });

  /**
   * Hang-up failures are caught here so a cancelled remote invitation still reaches finishCall.
   */
  private Observer<InvitationInfo> inviteCancelObserver = it -> runOnUiThread(() -> {
    if (it == null || isFinishing()) {
      return;
    }
    if (callType == 1) {
      toastMessage("", 1);
    }
    try {
      RtmManager.getInstance()
          .hangUpCall(rtcEngine, () -> null, code -> null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    finishCall();
  });

  /**
   * An accepted invitation joins the channel named by the invitation with the caller's rtcToken; a
   * null payload ends the call with an error message.
   */
  private Observer<InvitationInfo> inviteAcceptedObserver = it -> runOnUiThread(() -> {
    if (isFinishing()) {
      return;
    }
    if (it == null) {
      showMessage("接通出现异常，请反馈给我们");
      finishCall();
      return;
    }
    channelName = it.getChannelId();
    try {
      // Removes every pending callback, the only one posted by this class being the 40-second
      // invitation timeout, so the accepted call is not cancelled later.
      handler.removeCallbacksAndMessages(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Logger2.debug(TAG, "");
    joinChannel(rtcToken);
  });
  private String agoraAppId;
  private String wuguaTemplate = "";
  private Dialog wuguaDialog;
  private boolean agreeChecked = false;

  /**
   * True only after VIBRATE is granted, either at start in initAgora or through the permission
   * result for request 25 or 26.
   */
  private boolean vibrateAllowed;
  /**
   * Defaults to 1 when the intent has no extra and comes from "unitprice" in route parameters;
   * openRecharge passes it divided by 100 and truncated, so 250 becomes 2.
   */
  public double price;
  // 质量状态码定义 (消息类型)
  private final int qualityMute = 0;                // 静音状态，onUserMuteAudio 触发
  /**
   * Codes 0 to 8 are posted as Integer payloads on "agora_check_quality"; the observer in
   * bindRtcViews maps each code to one label of the quality panel and reads the new value from
   * localStats or remoteStats.
   */
  private final int qualityRemoteAudio = 1;         // 远端音频质量，onRemoteAudioStats 触发
  private final int qualityRemoteNetwork = 2;       // 远端网络质量，onNetworkQuality 触发
  private final int qualityRemoteRoute = 3;         // 远端音频路由
  private final int qualityLocalAudio = 4;          // 本地音频质量，onRemoteAudioStats 触发
  private final int qualityLocalNetwork = 5;        // 本地网络质量，onNetworkQuality 触发
  private final int qualityLocalRoute = 6;          // 本地音频路由，onAudioRouteChanged 触发
  private final int qualityLocalState = 7;          // 本地音频状态，onLocalAudioStateChanged 触发
  private final int qualityConnection = 8;          // 连接状态，onConnectionStateChanged 触发

  // 通话质量面板控件
  private SCardView scard_check_call;
  private TextView tv_disable_status;
  private TextView tv_quality;
  private TextView tv_net_status;
  private TextView tv_audio_from;
  private TextView tv_quality_m;
  private TextView tv_net_status_m;
  private TextView tv_audio_from_m;
  private TextView tv_rtc_status;

  private TextView tv_net_link_m;
  private TextView btn_close;
  Dialog rtc_status_dialog;
  /**
   * Time of the last balance check that restarted the countdown; the 180-second warning is skipped
   * within 2000 ms of it, so a check that itself returns about 181 seconds does not trigger
   * another check at once.
   */
  long last_tick_time = 0;
  /**
   * One-shot guard for finishCall, so the log upload and finish() happen once however many paths
   * end the call.
   */
  private boolean hang_up_started = false;

  /**
   * Playback signal volume passed to the engine, changed in steps of 25 by the volume keys and
   * clamped to 0..400.
   */
  private int volume_level = 100;//初始化音量

  /**
   * 接收 Agora SDK 的事件回调
   */
  private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
    // Engine callbacks arrive off the UI thread; handlers that touch views or call state wrap
    // their work in runOnUiThread, while the stats handlers only update fields and post codes. A
    // remote user going offline is handled in onUserLeft.
    @Override
    public void onUserOffline(int uid, int reason) {//用户离开回调事件
      runOnUiThread(() -> {
        Log.i(TAG, "onUserOffline uid: " + uid + " reason:" + reason);
        onUserLeft(uid, reason);
      });
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
      super.onLeaveChannel(stats);
      if (stats != null) {
        Log.i(TAG, "SDK返回通话时长：" + stats.totalDuration);
      }
    }

    // Mute changes for the current user go to localStats and all others to remoteStats; code 0
    // lets the panel refresh the remote mute label.
    @Override//用户静音时回调事件
    @SuppressLint("NewApi")
    public void onUserMuteAudio(int uid, boolean muted) {
      Log.i(TAG, "onUserMuteAudio:" + uid);
      if (Objects.equals(uid, MyApplication.getInstance().getCurrentUser().getUid())) {
        localStats.setMuted(muted);
      } else {
        remoteStats.setMuted(muted);
      }
      LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityMute);
    }

    // Audio stats are routed by comparing the stats uid with the current user's uid, posting code
    // 4 for local and 1 for remote.
    @Override
    @SuppressLint("NewApi")
    public void onRemoteAudioStats(RemoteAudioStats stats) {
      Log.i(TAG, "onRemoteAudioStats:" + stats.uid);
      if (Objects.equals(stats.uid, MyApplication.getInstance().getCurrentUser().getUid())) {
        localStats.setAudioStats(stats);
        LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityLocalAudio);
      } else {
        remoteStats.setAudioStats(stats);
        LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityRemoteAudio);
      }
    }//远端（通话中的其他频道成员）音频统计

    // The code treats uid 0 as the local user: it stores both qualities in localStats and may show
    // a toast, while any other uid updates remoteStats.
    @SuppressLint("NewApi")
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
      Log.i(TAG, "onNetworkQuality:" + uid);
      if (uid == 0) {
        runOnUiThread(() -> {
          // Uplink and downlink are checked separately against 4, 5 and 6, so both toasts can
          // appear for one report.
          if (txQuality == 4
              || txQuality == 5
              || txQuality == 6) {
            Toast toast = Toast.makeText(VoiceActivity.this,
                "", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
          }
          if (rxQuality == 4
              || rxQuality == 5
              || rxQuality == 6) {
            Toast toast = Toast.makeText(VoiceActivity.this,
                "", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
          }
        });
        localStats.setTxQuality(txQuality);
        localStats.setRxQuality(rxQuality);
        LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityLocalNetwork);
      } else {
        remoteStats.setTxQuality(txQuality);
        remoteStats.setRxQuality(rxQuality);
        LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityRemoteNetwork);
      }
    }

    // Route changes are recorded for the local side only and posted as code 6.
    @Override
    public void onAudioRouteChanged(int routing) {
      Log.i(TAG, "onAudioRouteChanged:" + routing);
      localStats.setAudioRoute(routing);
      LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityLocalRoute);
    }

    // State and error are stored together so the panel can show them as "state(error)".
    @Override
    public void onLocalAudioStateChanged(int state, int error) {
      Log.i(TAG, "onLocalAudioStateChanged:" + state + "|error:" + error);
      localStats.setLocalAudioState(state);
      localStats.setLocalAudioError(error);
      LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityLocalState);
    }

    // Reason code 5 is the one case that alerts the user, and only while the screen is open and no
    // hang-up has happened; every change is still recorded for the panel.
    @Override
    public void onConnectionStateChanged(int state, int reason) {
      Log.i(TAG, "onConnectionStateChanged:" + state + "|reason:" + reason);
      if (reason == 5) {
        if (isFinishing()) {
          return;
        }
        if (hungUp) {
          return;
        }
        vibrateInCall();
        showMessage("失去网络连接");
      }
      localStats.setConnectionState(state);
      localStats.setConnectionReason(reason);
      LiveEventBusUtils.postEvent(Integer.class, "agora_check_quality", qualityConnection);
    }

    // Counts toward the two joins needed before the call is treated as connected; selfJoined is
    // set when the joined uid is the current user.
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
      super.onJoinChannelSuccess(channel, uid, elapsed);
      Log.i(TAG, "onJoinChannelSuccess channel: " + channel + " uid: " + uid);
      runOnUiThread(() -> {
        if (uid == MyApplication.getInstance().getCurrentUser().getUid()) {
          selfJoined = true;
        }
        joinedUsers++;
        if (joinedUsers >= 2) {
          // Only the caller confirms the connection with the server, which then starts balance
          // checking and the countdown.
          if (callType == 1) {
            checkConnected();
          }
          onCallConnected();
        }
      });
    }

    // Renews with the stored rtcToken; nothing here fetches a fresh token.
    @Override
    public void onRequestToken() {
      super.onRequestToken();
      runOnUiThread(() -> {
        Log.i(TAG, "onRequestToken");
        rtcEngine.renewToken(rtcToken);
      });
    }

    // Error codes fall into five groups: ignored ones, 3 which ends with a retry message,
    // 101/102/110 which hang up and report status 1 for the caller or 2 for the callee, 123 which
    // also stops the ring and ends with 8 or reports 9, and all others which follow the
    // endCallWithReason rule.
    @Override
    public void onError(int error) {
      super.onError(error);
      String reason = error + "";
      runOnUiThread(() -> {
        Log.e("", error + "");
        switch (error) {
          case 0:
          case 9:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 17:
          case 18:
            // 以下错误码不做处理
            break;
          case 3:
            showMessage("网络不好，连麦失败，请重试");
            finishCall();
            break;
          case 101:
          case 102:
          case 110:
            RtmManager.getInstance()
                .hangUpCall(rtcEngine, () -> null, code -> null);
            if (callType == 1) {
              reportCallState(1, reason);
            } else {
              reportCallState(2, reason);
            }
            break;
          case 123:
            RtmManager.getInstance()
                .hangUpCall(rtcEngine, () -> null, code -> null);
            stopRingtone();
            if (rlCalling.getVisibility() == View.VISIBLE) {
              endCall(8, reason);
            } else {
              reportCallState(9, reason);
            }
            break;
          default:
            if (rlCalling.getVisibility() == View.VISIBLE) {
              if (isInviteMode) {
                endCall(5, reason);
              } else {
                endCall(6, reason);
              }
            } else {
              reportCallState(9, reason);
            }
            break;

        }
      });
    }

    // Runs the same two-join check as onJoinChannelSuccess, so the order of the local and remote
    // join events does not matter.
    @Override
    public void onUserJoined(int uid, int elapsed) {
      super.onUserJoined(uid, elapsed);
      Log.i(TAG, "onJoinChannelSuccess uid:" + uid + "elapsed:" + elapsed);
      runOnUiThread(() -> {
        joinedUsers++;
        if (joinedUsers >= 2) {
          if (callType == 1) {
            checkConnected();
          }
          onCallConnected();
        }
      });
    }

  };

  /**
   * 系统的activity回调方法
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // readIntent must come first because the panels, audio route and invitation all depend on
    // callType, account and the names it loads; the engine is created after the UI so a creation
    // failure can still show a message.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_voice_layout);
    ButterKnife.bind(this);
    readIntent();
    setupWindow();
    initAgora();
    startHangUpCooldown();
    registerObservers();
    loadChatAccid();
    MyApplication.getInstance().loginNim();
  }
  /**
   * Immersive mode is reapplied on every resume because returning from recharge or chat screens
   * can restore the system bars.
   */
  @Override
  protected void onResume() {
    super.onResume();
    DensityUtils.setImmersive(this);
  }

  /**
   * Reads the call parameters from intent extras; when getRouteParams returns a JSON object, its
   * values replace every extra that was read.
   */
  private void readIntent() {
    Intent intent = getIntent();
    account = intent.getStringExtra("account");
    callType = intent.getIntExtra("calltype", 0);
    channelName = intent.getStringExtra("channelName");
    avatar = intent.getStringExtra("avatar");
    toToken = intent.getStringExtra("toToken");
    userName = intent.getStringExtra("name");
    price = intent.getDoubleExtra("price", 1);
    allConsumptionImg = intent.getStringExtra("all_consumption_img");
    userConsumptionLevel = intent.getIntExtra("user_consumption_level", 0);
    questionId = intent.getStringExtra("");
    postId = intent.getStringExtra("postId");
    JSONObject data = getRouteParams();
    if (data != null) {
      account = data.optString("uid");
      callType = data.optInt("calltype");
      channelName = data.optString("channelName");
      avatar = data.optString("avatar");
      toToken = data.optString("toToken");
      userName = data.optString("name");
      price = data.optDouble("unitprice");
      allConsumptionImg = data.optString("all_consumption_img");
      userConsumptionLevel = data.optInt("user_consumption_level");
      questionId = data.optString("");
      if (!data.has("")) { // 数据中不带问题 id, 尝试从深链中拿取
        Uri uri = getIntent().getData();
        if (uri != null && uri.getQueryParameter("") != null) {
          questionId = uri.getQueryParameter("");
        }
      }
      postId = data.optString("postId");
    }
    // account, avatar, channelName and rtcToken are turned from null into empty strings before any
    // other method reads them.
    if (account == null) {
      account = "";
    }

    if (avatar == null) {
      avatar = "";
    }
    if (channelName == null) {
      channelName = "";
    }
    if (rtcToken == null) {
      rtcToken = "";
    }

  }

  /**
   * Init Agora SDK
   */
  private void initAgora() {
    // If RECORD_AUDIO is already granted the engine is created at once and the audio route set;
    // otherwise the request is made with code 22 and onRequestPermissionsResult continues the
    // setup.
    agoraAppId = getResources().getString(R.string.agora_app_id);
    selfUid = MyApplication.getInstance().getCurrentUser().getUid();
    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    if (checkPermission(android.Manifest.permission.RECORD_AUDIO, 22)) {
      initEngine();
      // The second check of the same permission is granted whenever the first one was, so the
      // route is applied right after the engine exists.
      if (checkPermission(android.Manifest.permission.RECORD_AUDIO, 25)) {
        routeAudio();
      }
    }
    if (checkPermission(android.Manifest.permission.VIBRATE, 26)) {
      vibrateAllowed = true;
    }
    myAvatar = MyApplication.getInstance().getLocalUserProfile().getAvatar();

  }

  /**
   * Asks RTM whether the peer is online and passes the returned code as the online value of the
   * call request; a failed check ends the call with a retry toast.
   */
  private void queryUserStatus() {
    RtmManager.getInstance()
        .checkPeerOnline(account, code -> {
          requestCall(account, String.valueOf(code));
          return null;
        }, code -> {
          toastMessage("操作失败，请重试", 1);
          finishCall();
          return null;
        });
  }

  /**
   * Subscribes three string channels and four invitation channels forever; onDestroy removes each
   * of them.
   */
  private void registerObservers() {

    LiveEventBusUtils.observeStringForever("immessage", messageObserver);
    LiveEventBusUtils.observeStringForever("dismiss_notice", dismissObserver);
    LiveEventBusUtils.observeStringForever("agora_login_fail", loginFailObserver);

    LiveEventBusUtils.observeValueForever("InvitationFailure",
        invitationFailObserver);
    LiveEventBusUtils.observeValueForever("onLocalInvitationRefused",
        inviteRefusedObserver);
    LiveEventBusUtils.observeValueForever("onLocalInvitationAccepted",
        inviteAcceptedObserver);
    LiveEventBusUtils.observeValueForever("onRemoteInvitationCanceledObserver",
        inviteCancelObserver);

  }

  /**
   * Connected calls are ended with 5 for the caller or 6 for the callee; unconnected calls are
   * reported with 9 and the given reason.
   */
  private void endCallWithReason(String reason) {
    if (rlCalling.getVisibility() == View.VISIBLE) {
      if (isInviteMode) {
        endCall(5, reason);
      } else {
        endCall(6, reason);
      }
    } else {
      reportCallState(9, reason);
    }

  }


  /**
   * Fetches the peer's IM account id used by the chat button and the message dot; errors are
   * ignored, leaving chatAccid null.
   */
  private void loadChatAccid() {
    ApiClient.getImAccount(account, new ApiCallback<ApiResponse>() {
      @Override
      public void onSuccess(int statusCode, ApiResponse data) {
        if (isFinishing()) {
          return;
        }
        chatAccid = data.getString("accid");
      }

      @Override
      public void onError(ApiException e) {

      }

      @Override
      public void onStart() {

      }
    });
  }


  /**
   * The caller hears through the earpiece and the callee through the speaker; it does nothing when
   * engine creation failed.
   */
  private void routeAudio() {
    if (rtcEngine == null) {
      return;
    }
    if (callType == 1) {
      switchToEarpiece();
    } else {
      switchToSpeaker();
    }
  }

  /**
   * UI处理
   */
  private void setupWindow() {
    // On API 21 and above the status bar is drawn transparent; the rest starts both radar
    // animations, sets the mode panel and gives the caller the pay and history buttons and the
    // callee the menu with the quality dialog.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.transparent));
    }
    rv.start();
    rv2.start();
    setupCallMode();
    btnCallOn.setOnClickListener(this);
    btnCallOff.setOnClickListener(this);

    if (callType == 1) {
      btnPay.setVisibility(View.VISIBLE);
      btnPay.setOnClickListener(new VoiceRechargeClickListener(this));
      btnQHistory.setVisibility(View.VISIBLE);
      btnQHistory.setOnClickListener(this);
    } else {
      btnPay.setVisibility(View.GONE);
      ivMore.setVisibility(View.VISIBLE);
      ivMore.setOnClickListener(new VoiceActionClickListener(this));
      // Only the callee builds the quality dialog, and only the callee's menu can open it; build
      // errors are printed and the call goes on.
      try {

        initRtcDialog();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Flags the recharge as user-initiated before opening it, which onActivityResult checks to
   * decide whether to re-place the call.
   */
  void onRechargeClick(View v) {
    rechargeRequested = true;
    requestRecharge();
  }

  void onActionClick(View v) {
    showActionPopup();
  }

  /**
   * Builds the quality panel once as a full-screen dialog, then sets its window attributes to 220
   * by 326 dp, centered.
   */
  private void initRtcDialog() {
    View view = LayoutInflater.from(this)
        .inflate(R.layout.layout_rtc_status, null, false);
    bindRtcViews(view);
    rtc_status_dialog = FullScreenDialogs.Companion.createFullScreenDialog(this, view);
    if (rtc_status_dialog.getWindow() != null) {
      WindowManager.LayoutParams layoutParams =
          rtc_status_dialog.getWindow().getAttributes();
      layoutParams.width = DensityUtils.dp2px(this, 220f);
      layoutParams.height = DensityUtils.dp2px(this, 326f);
      layoutParams.gravity = Gravity.CENTER;
    }
  }

  private void showRtcDialog() {
    if (isFinishing()) {
      return;
    }
    rtc_status_dialog.show();
    VdsAgent.showDialog(rtc_status_dialog);
  }

  void onShowRtcClick(View v) {
    showRtcDialog();
  }

  /**
   * The popup is built on first use and its three item listeners are bound when its view is
   * created; it is shown under the menu icon, raised by 10 dp.
   */
  private void showActionPopup() {
    if (actionPopup == null) {
      View view = LayoutInflater.from(this)
          .inflate(R.layout.pop_action_voice, null, false);
      actionPopup = CommonPopup.Companion.create(this, view);
      actionPopup.setOnViewCreated((view1, popup) -> {

        view1.findViewById(R.id.tv_beiwang)
            .setOnClickListener(new VoiceRemarkDialogClickListener(this));

        RemarkNickHelper nickHelper = RemarkNickHelper.Companion.newInstance(this);
        view1.findViewById(R.id.tv_beizhu)
            .setOnClickListener(new VoiceRemarkNameClickListener(this, nickHelper));

        view1.findViewById(R.id.tv_check_rtc)
            .setOnClickListener(new VoiceShowRtcClickListener(this));
      }).apply();
    }
    actionPopup.showAsDropDown(ivMore, 0, -DensityUtils.dp2px(this, 10f));
  }

  /**
   * Requires account to be a decimal integer string, since Integer.parseInt throws on anything
   * else.
   */
  void showRemarkDialog(View v) {
    remarkPopup = RemarkPopup.Companion.create(this);
    remarkPopup.show(Integer.parseInt(account));
  }

  /**
   * On dismiss the name is reset to userName first, then the helper can replace it with the saved
   * nickname.
   */
  void editRemarkName(RemarkNickHelper nickHelper, View v) {
    nickHelper.setUserId(Integer.parseInt(account))
        .setOnDismissListener(dialog -> {
          tvName.setText(userName);
          nickHelper.showNickname(Integer.parseInt(account), tvName);
        })
        .show();
  }

  /**
   * 呼叫模式设置
   */
  private void setupCallMode() {
    // The ringtone starts in both modes; the callee gets the incoming panel with levels and
    // nickname, while the caller gets the outgoing panel and the wugua dialog, and the call is
    // only placed after that dialog is confirmed.
    playRingtone();
    switch (callType) {
      case 0:
        isInviteMode = false;
        showCallPanel(rlCallme);
        tvAsk.setVisibility(TextUtils.isEmpty(postId) ? View.GONE : View.VISIBLE);
        tvName.setText(userName);
        if (!TextUtils.isEmpty(allConsumptionImg)) {
          allLevel.setVisibility(View.VISIBLE);
          Glide.with(this)
              .load(allConsumptionImg)
              .centerCrop()
              .into(allLevel);
        }
        if (userConsumptionLevel > 0) {
          fansLevel.setVisibility(View.VISIBLE);
          fansLevel.setText(userConsumptionLevel + "");
        }
        RemarkNickHelper.Companion.newInstance(this).showNickname(Integer.parseInt(account), tvName);
        break;
      case 1:
        isInviteMode = true;
        showCallPanel(rlCallh);
        setupCallhOff();
        showWuguaDialog();
        tvName.setText(userName);
        break;
      default:
        break;
    }
    // The peer avatar is loaded in every mode, including an unknown callType.
    Glide.with(this)
        .load(avatar)
        .centerCrop()
        .dontAnimate()
        .into(civ);
    tvAsk.setOnClickListener(new VoiceAskClickListener(this));

  }

  void onAskClick(View view) {
    openQuestionDetail();
  }

  /**
   * 打开问题详情
   */
  private void openQuestionDetail() {
    // Does nothing without a postId, the same condition that hides the ask label.
    if (TextUtils.isEmpty(postId)) {
      return;
    }
    Intent intent = new Intent(this, QuestionDetailActivity.class);
    intent.putExtra("postId", postId);
    startActivity(intent);
    overridePendingTransition(R.anim.anim_right_in, 0);
  }

  /**
   * Loops the raw tip sound until stopRingtone; creation or start errors are printed and the
   * screen carries on silently.
   */
  private void playRingtone() {
    try {
      ringPlayer = MediaPlayer.create(this, R.raw.chatting_tip_sounds);
      ringPlayer.setLooping(true);
      ringPlayer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    switch (v.getId()) {
      // The callee accepts over RTM and then joins with toToken; the button is disabled against a
      // second accept, and the loading shown here is dismissed by onCallConnected.
      case R.id.btn_call_on:
        RtmManager.getInstance()
            .acceptCall(() -> {
              joinChannel(toToken);
              return null;
            }, code -> {
              showMessage("接通出现异常，请反馈给我们");
              finishCall();
              return null;
            });
        btnCallOn.setEnabled(false);
        if (isFinishing()) {
          return;
        }
        showLoading();
        break;
      case R.id.btn_call_off:
        sendCallOff();
        break;
      // Cancels an outgoing call before it connects; reporting status 1 with a null message tells
      // the server the caller gave up.
      case R.id.btn_callh_off:
        if (inHangUpCooldown) {
          showMessage("操作频繁 请稍后");
        } else {
          RtmManager.getInstance()
              .hangUpCall(rtcEngine, () -> null, code -> null);
          Log.i(TAG, "channelInviteEnd:" + channelName);
          reportCallState(1, null);
          finishCall();
        }
        break;
      // hungUp is set before hanging up so the connection change that follows does not vibrate or
      // show the lost-network message.
      case R.id.btn_calling_off:
        hungUp = true;
        RtmManager.getInstance()
            .hangUpCall(rtcEngine, () -> null, code -> null);
        hangUpCalling();
        break;
      case R.id.btn_calling_chat:
        IMChatActivity.start(this, chatAccid);
        viewDot.setVisibility(View.GONE);
        break;
      case R.id.btn_calling_playtype:
        // The flag passed to the engine is the value before the flip, and the icon follows the
        // flipped value.
        if (rtcEngine.setEnableSpeakerphone(speakerOn) == 0) {
          speakerOn = !speakerOn;
          if (speakerOn) {
            ivCallingPlaytype.setBackground(
                getResources().getDrawable(R.drawable.icon_voice_outa));
          } else {
            ivCallingPlaytype.setBackground(
                getResources().getDrawable(R.drawable.icon_voice_playa2));
          }
        } else {
          toastMessage("操作失败，请重试", 1);
        }
        break;
      case R.id.btn_calling_speaktype:
        // Passes micOn as the mute flag, so a live mic is muted: micOn true calls
        // muteLocalAudioStream(true), micOn becomes false and the zeroa2 icon is shown.
        if (rtcEngine.muteLocalAudioStream(micOn) == 0) {
          micOn = !micOn;
          if (micOn) {
            btnCallingType.setBackground(
                getResources().getDrawable(R.drawable.icon_voice_zeroa));
          } else {
            btnCallingType.setBackground(
                getResources().getDrawable(R.drawable.icon_voice_zeroa2));
          }
        } else {
          toastMessage("操作失败，请重试", 1);
        }
        break;
      case R.id.btn_q_history:
        startActivity(new Intent(this, UserQuestionActivity.class));
        break;
      default:
        break;
    }
  }

  /**
   * A negative engine return is treated as failure and shown to the user; the same holds for
   * switchToEarpiece.
   */
  public void switchToSpeaker() {
    if (rtcEngine.setEnableSpeakerphone(true) < 0) {
      showMessage("切换到外放失败");
    }
  }

  public void switchToEarpiece() {
    if (rtcEngine.setEnableSpeakerphone(false) < 0) {
      showMessage("切换到听筒失败");
    }
  }

  /**
   * Opens the rating screen only for a caller who reached the in-call panel, passing the avatar,
   * displayed seconds and channel.
   */
  private void openMarkVoice() {
    if (callType == 1 && rlCalling.getVisibility() == View.VISIBLE) {
      Intent intent = new Intent(this, MarkVoiceActivity.class);
      intent.putExtra("avatar", avatar);
      intent.putExtra("duration", callSeconds);
      intent.putExtra("channel", channelName);
      startActivity(intent);
    }
  }

  /**
   * Stops, releases and clears the player only while it plays, so repeated calls do nothing.
   */
  private void stopRingtone() {
    if (ringPlayer != null && ringPlayer.isPlaying()) {
      ringPlayer.stop();
      ringPlayer.release();
      ringPlayer = null;
    }
  }

  /**
   * finishCall only starts the async log upload, so the endCall request with status 3 is still
   * sent before the activity closes.
   */
  private void hangUpCalling() {
    finishCall();
    endCall(3, "");
  }

  /**
   * The callee refuses over RTM and reports status 2 before closing.
   */
  private void sendCallOff() {
    RtmManager.getInstance()
        .refuseCall(() -> null, code -> null);
    reportCallState(2, "");
    finishCall();
  }

  /**
   * Marks the call as connected by showing the in-call panel; the in-call buttons get their
   * listeners only here, so they do nothing before the call connects.
   */
  private void onCallConnected() {

    dismissLoading();
    DensityUtils.setImmersive(this);
    stopRingtone();
    showCallPanel(rlCalling);
    tvTime.setVisibility(View.VISIBLE);
    startTimeDisplay();
    btnCallingType.setOnClickListener(this);
    btnCallingOff.setOnClickListener(this);
    ivCallingPlaytype.setOnClickListener(this);
    btnCallingChat.setOnClickListener(this);
  }

  /**
   * 取消 点击事件
   */
  private void setupCallhOff() {
    btnCallhOff.setOnClickListener(this);
  }

  /**
   * Keeps exactly one of the three panels visible and hides the timer; other methods read the
   * panels' visibility as the call phase, so onCallConnected shows the timer again afterwards.
   */
  private void showCallPanel(View v) {
    rlCallh.setVisibility(View.GONE);
    rlCalling.setVisibility(View.GONE);
    rlCallme.setVisibility(View.GONE);
    tvTime.setVisibility(View.GONE);
    v.setVisibility(View.VISIBLE);
  }

  /**
   * Replaces any running poll; the first check runs at once and then every pollInterval seconds,
   * so 5 gives a 5000 ms period.
   */
  private void startPolling() {
    if (pollTimer != null) {
      pollTimer.cancel();
    }
    pollTimer = new Timer();
    if (pollInterval <= 0) {
      finishCall();
      return;
    }
    pollTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(() -> checkCallStatus());
      }
    }, 0, (pollInterval * 1000));
  }

  /**
   * Replaces any running countdown; ticks start at once and repeat every second.
   */
  private void startCountDown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    countDownTimer = new Timer();
    countDownTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        tickCountDown();
      }
    }, 0, 1000);
  }

  /**
   * Runs on the timer thread; remainingSeconds is decremented before the checks, so a server value
   * of 181 reaches 180 on the very first tick.
   */
  private void tickCountDown() {
    if (countDownTimer == null) {
      Log.e(TAG, "countDownTimer == null");
      countDownTimer = new Timer();
      countDownTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          tickCountDown();
        }
      }, 0, 1000);
    } else {
      remainingSeconds--;
      // Only exact hits of 60 and 180 warn, so a balance that starts below 60 never shows those
      // toasts.
      if (remainingSeconds <= 0) {
        runOnUiThread(() -> {
          showMessage("余额不足了哦");
          finishCall();
          countDownTimer.cancel();
        });
      } else if (remainingSeconds == 60) {
        runOnUiThread(() -> {
          Toast toast = Toast.makeText(getApplicationContext(),
              "余额不足1分钟", Toast.LENGTH_LONG);
          toast.show();
          VdsAgent.showToast(toast);
        });
      } else if (remainingSeconds == 180) {
        runOnUiThread(() -> {
          if (System.currentTimeMillis() - last_tick_time > 2000) {
            Toast toast = Toast.makeText(getApplicationContext(),
                "余额不足3分钟", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            if (!TextUtils.isEmpty(rechargeHint)) {
              showPayDialog(rechargeHint);
            } else {
              showPayDialog(null);
            }
            checkCallStatus();
          }
        });
      }
    }
  }

  /**
   * One-shot task that clears the cooldown after 3000 ms and cancels its own timer.
   */
  private void startHangUpCooldown() {
    if (hangUpCooldownTimer == null) {
      hangUpCooldownTimer = new Timer();
    }
    hangUpCooldownTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        inHangUpCooldown = false;
        hangUpCooldownTimer.cancel();
      }
    }, 3 * 1000);
  }

  /**
   * Post-increment shows 0 on the first tick and 1 a second later, so the display lags callSeconds
   * by one.
   */
  private void startTimeDisplay() {
    if (timeTimer == null) {
      timeTimer = new Timer();
    }
    timeTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(() -> tvTime.setText(DensityUtils.formatDuration(callSeconds++)));
      }
    }, 0, 1000);
  }

  /**
   * Counts waiting seconds from the invitation without touching views; onDestroy cancels it.
   */
  private void startDurationCount() {
    if (durationTimer == null) {
      durationTimer = new Timer();
    }
    durationTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        elapsedSeconds++;
      }
    }, 0, 1000);
  }

  /**
   * A null result restarts polling; otherwise polling stops, remaining seconds reset the countdown
   * and the status code adds a 1-minute toast (1), a 3-minute toast with the pay dialog (2),
   * closing while the outgoing panel is still shown (3), or a toast and closing (4).
   */
  private void checkCallStatus() {
    ApiClient.queryCallBalance(channelName, new ApiCallback<PayConfig>() {

      @Override
      public void onSuccess(int status_code, PayConfig data) {
        if (isFinishing()) {
          return;
        }
        if (data == null) {
          startPolling();
          return;
        }
        if (pollTimer != null) {
          pollTimer.cancel();
        }
        remainingSeconds = data.getRemainSeconds();
        if (remainingSeconds <= 0) {
          if (countDownTimer != null) {
            countDownTimer.cancel();
          }
          showMessage("");
          finishCall();
          return;
        }
        last_tick_time = System.currentTimeMillis();
        startCountDown();
        switch (data.getStatus()) {
          case 1:
            Toast toast =
                Toast.makeText(getApplicationContext(), "余额不足1分钟",
                    Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            break;
          case 2:
            Toast toast2 =
                Toast.makeText(getApplicationContext(), "余额不足3分钟",
                    Toast.LENGTH_LONG);
            toast2.show();
            VdsAgent.showToast(toast2);
            rechargeHint = data.getMessage();
            showPayDialog(rechargeHint);
            break;
          case 3:
            if (rlCallh.getVisibility() == View.GONE) {
              return;
            }
            finishCall();
            break;
          case 4:
            Toast toast1 =
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
            toast1.show();
            VdsAgent.showToast(toast1);
            finishCall();
            break;
          default:
            break;
        }
      }

      @Override
      public void onError(ApiException exception) {
        Log.e(TAG, exception.toString());
        // Errors retry through polling, which ends the call when pollInterval was never set above
        // zero.
        startPolling();
      }

      @Override
      public void onStart() {
      }
    });
  }

  /**
   * Creates the call on the server, then stores the pay options, both tokens and the channel; the
   * log file is set now because the caller's channel name is only known here.
   */
  private void requestCall(String uid, String online) {
    ApiClient.createVoiceCall(questionId, uid, online,
        new ApiCallback<CallInfo>() {
          @Override
          public void onSuccess(int status_code, CallInfo data) {
            if (isFinishing()) {
              return;
            }
            payConfig = new PayConfig();
            payConfig.setPayOptions(data.getPayOptions());
            rtcToken = data.getToken();
            channelName = data.getChannelName();
            setupLogFile();
            toToken = data.getToToken();
            // With an empty account no status branch runs, so the screen stays on the outgoing
            // panel.
            if (!TextUtils.isEmpty(account)) {
              switch (data.getStatus()) {
                case 0:
                  inviteUser(data);
                  break;
                case -1:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                  if (!TextUtils.isEmpty(data.getMessage())) {
                    toastMessage(data.getMessage(), 1);
                  }
                  finishCall();
                  break;
                // Status 3 keeps the call screen open with the pay dialog; a successful recharge
                // then re-places the call from onActivityResult.
                case 3:
                  if (!TextUtils.isEmpty(data.getMessage())) {
                    toastMessage(data.getMessage(), 1);
                  }
                  rechargeHint = data.getMessage();
                  showPayDialog(data.getMessage());
                  break;
                default:
                  if (!TextUtils.isEmpty(data.getMessage())) {
                    showMessage(data.getMessage());
                  }
                  finishCall();
                  break;
              }
            }
          }

          @Override
          public void onError(ApiException exception) {
            if (isFinishing()) {
              return;
            }
            // A 429 code only adds a toast; every error closes the screen.
            if (exception.getCode() == 429) {
              toastMessage("", 1);
            }

            finishCall();
          }

          @Override
          public void onStart() {
          }
        });
  }

  /**
   * Uses pay options already held from requestCall; otherwise it fetches them and opens recharge
   * with isDefault true when none are available or the request fails.
   */
  private void requestRecharge() {
    if (payConfig != null && payConfig.getPayOptions() != null) {
      openRecharge(false);
      return;
    }
    ApiClient.queryCallBalance(channelName, new ApiCallback<PayConfig>() {
      @Override
      public void onSuccess(int status_code, PayConfig data) {
        if (isFinishing()) {
          return;
        }
        payConfig = data;
        if (payConfig == null || payConfig.getPayOptions() == null) {
          openRecharge(true);
        } else {
          openRecharge(false);
        }
      }

      @Override
      public void onError(ApiException exception) {
        openRecharge(true);
      }

      @Override
      public void onStart() {
      }
    });
  }

  /**
   * Returns null for null params; otherwise Gson serializes the map.
   */
  private String toJsonString(Map<String, Object> params) {
    if (params == null) {
      return null;
    }
    return new Gson().toJson(params);
  }

  /**
   * Sends the caller's avatar, the callee's join token, nickname, levels and, if present, postId
   * as the JSON invitation content; a failed send shows the code and closes.
   */
  private void inviteUser(CallInfo data) {
    if (!TextUtils.isEmpty(data.getChannelName())) {
      Log.i(TAG, "invite:" + data.getChannelName());

      Map<String, Object> params = new HashMap<>();
      params.put("avatar", myAvatar);
      params.put("toToken", toToken);
      params.put("nickname", PrefUtils.getNickname());
      params.put("user_consumption_level", data.getUserConsumptionLevel());
      params.put("all_consumption_img", data.getAllConsumptionImg());
      if (isInviteMode && !TextUtils.isEmpty(postId)) {
        params.put("postId", postId);
      }
      String content = toJsonString(params);
      RtmManager.getInstance()
          .sendCallInvitation(account, data.getChannelName(), content,
              () -> null, code -> {
                showMessage(code + "");
                finishCall();
                return null;
              });

      pollInterval = data.getPollInterval();
      startDurationCount();
      // Timeout: after 40 seconds without acceptance the invitation is cancelled, status 7 is
      // reported and the screen closes.
      handler.postDelayed(() -> {
        toastMessage("", 1);
        RtmManager.getInstance()
            .cancelCallInvitation(account, data.getChannelName(), () -> null, code -> null);
        reportCallState(7, "");
        finishCall();
      }, 40 * 1000);
    } else {
      Toast toast =
          Toast.makeText(VoiceActivity.this, "聊天频道不存在", Toast.LENGTH_SHORT);
      toast.show();
      VdsAgent.showToast(toast);
      reportCallState(7, "");
      finishCall();
    }
  }

  /**
   * Confirms the connection for the caller: 0 starts balance checking, -1 and 3 close, 4 shows a
   * settlement message and closes, 1 reports status 7, and any other status closes; errors report
   * status 1.
   */
  private void checkConnected() {
    ApiClient.confirmConnected(channelName, new ApiCallback<PayConfig>() {
      @Override
      public void onSuccess(int status_code, PayConfig data) {
        if (isFinishing()) {
          return;
        }
        Log.i(TAG, "connected：" + data.getStatus());
        if (data.getStatus() == 0) {
          checkCallStatus();
        } else if (data.getStatus() == -1 || data.getStatus() == 3) {
          finishCall();
        } else if (data.getStatus() == 4) {
          if (!TextUtils.isEmpty(data.getMessage())) {
            toastMessage(data.getMessage(), 1);
          } else {
            toastMessage("系统为您结算上次连麦费用，大概需要2分钟，稍候拨打~", 1);
          }
          // Hiding the in-call panel makes onDestroy report an unconnected end instead of calling
          // endCall.
          rlCalling.setVisibility(View.GONE);
          finishCall();
        } else if (data.getStatus() == 1) {
          if (!TextUtils.isEmpty(data.getMessage())) {
            toastMessage(data.getMessage(), 1);
          }
          reportCallState(7, "");
        } else {
          finishCall();
        }

      }

      @Override
      public void onError(ApiException exception) {
        reportCallState(1, "");
      }

      @Override
      public void onStart() {
      }
    });
  }



  /**
   * Reports the end of a connected call with a status and reason; a successful reply closes only
   * when it carries data, while an error reply always closes.
   */
  private void endCall(int status, String content) {
    ApiClient.endVoiceCall(channelName, status, content,
        new ApiCallback<PayConfig>() {
          @Override
          public void onSuccess(int status_code, PayConfig data) {
            if (isFinishing()) {
              return;
            }
            if (data != null) {
              if (!TextUtils.isEmpty(data.getMessage())) {
                Toast toast =
                    Toast.makeText(VoiceActivity.this, data.getMessage(),
                        Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
              }
              finishCall();
            }
          }

          @Override
          public void onError(ApiException exception) {
            if (isFinishing()) {
              return;
            }
            finishCall();
          }

          @Override
          public void onStart() {

          }
        });
  }

  /**
   * Reports the end of a call that never connected; success and error both close the screen.
   */
  private void reportCallState(int status, String msg) {
    ApiClient.cancelVoiceCall(channelName, status, msg, new ApiCallback<PayConfig>() {
      @Override
      public void onSuccess(int status_code, PayConfig data) {
        if (isFinishing()) {
          return;
        }
        finishCall();
      }

      @Override
      public void onError(ApiException exception) {
        if (isFinishing()) {
          return;
        }
        finishCall();
      }

      @Override
      public void onStart() {
      }
    });
  }

  private void initEngine() {
    createRtcEngine();
  }

  /**
   * Creates the engine with the app id and event handler; a failure shows a retry message and
   * closes before any engine setup runs.
   */
  private void createRtcEngine() {
    try {
      rtcEngine = RtcEngine.create(getBaseContext(), agoraAppId, mRtcEventHandler);//创建引擎
    } catch (Exception e) {
      Log.e(TAG, Log.getStackTraceString(e));
      showMessage("网络不好，连麦失败，请重试");
      finishCall();
      return;
    }

    rtcEngine.setDefaultAudioRoutetoSpeakerphone(false);//切换为听筒模式
    rtcEngine.adjustRecordingSignalVolume(100);
    // The callee already has its channel name from the intent, so its log file is set here; the
    // caller's is set in requestCall.
    if (callType == 0) {
      setupLogFile();
    }
    enableAudioOnly();
  }

  /**
   * Names the log channel_millis_uid under filesDir/ExampleApp/agora, so channel room and uid 42
   * give room_<millis>_42; finishCall later uploads the log for that channel.
   */
  private void setupLogFile() {
    String time = System.currentTimeMillis() + "";
    String uid = MyApplication.getInstance().getCurrentUser().getUid() + "";
    String fileName = channelName + "_" + time + "_" + uid;
    File appDir = new File(getApplicationContext().getFilesDir().getPath() + "/ExampleApp/agora");
    if (!appDir.exists()) {
      appDir.mkdirs();
    }
    if (rtcEngine != null) {
      try {

        rtcEngine.setLogFile(
            getApplicationContext().getFilesDir().getPath() + "/ExampleApp/agora/" + fileName);//设置声网日志
        rtcEngine.setLogFileSize(2048);
      } catch (Exception e) {
        showMessage("请授予示例应用存储权限");
      }

    }
  }

  private void enableAudioOnly() {

    rtcEngine.disableVideo();
    rtcEngine.enableAudio();
  }

  /**
   * Needs an engine, a token and a channel name, or the call ends; a non-zero join result also
   * ends it, and a successful join completes in the join callbacks.
   */
  private void joinChannel(String token) {
    int uid = MyApplication.getInstance().getCurrentUser().getUid();// 自己用户ID
    if (rtcEngine != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(channelName)) {
      rtcToken = token;

      int ret =
          rtcEngine.joinChannel(token, channelName, "Extra Optional Data", uid);
      Log.i(TAG, "joinChannel enter ret :" + ret);
      if (ret != 0) {
        showMessage("网络不好，连麦失败，请重试");
        finishCall();
      }
    } else {
      showMessage("");
      finishCall();
    }
  }

  /**
   * 权限回调处理
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Request 22 creates the engine, asks for CAMERA with code 23 and sets the route; request 24
    // creates the engine; request 25 sets the route or, when denied below API 26, forces the
    // speaker, and then falls through so the same first result also decides vibrateAllowed.
    switch (requestCode) {
      case 22:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkPermission(android.Manifest.permission.CAMERA, 23);
          initEngine();
          if (checkPermission(android.Manifest.permission.RECORD_AUDIO, 25)) {
            routeAudio();
          }
        } else {
          showToast("没有音频权限");
          finishCall();
        }
        break;
      case 24:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          initEngine();
        } else {
          showToast("没有存储权限");
        }
        return;
      case 25:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          routeAudio();
        } else if (android.os.Build.VERSION.SDK_INT < 26) {
          switchToSpeaker();
        }
        // 继续检查震动授权
      case 26:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          vibrateAllowed = true;
        }
        break;
      default:
        break;
    }

  }

  /**
   * Every path that closes the screen comes here; the guard makes the Agora log upload run once,
   * with loading shown during it, and finish() runs on both success and error.
   */
  public void finishCall() {
    if (hang_up_started) {
      return;
    }
    hang_up_started = true;
    DensityUtils.uploadAgoraLog(channelName, new ApiCallback<QiniuUploadResp>() {
      @Override
      public void onStart() {
        if (!isFinishing()) {
          showLoading();
        }
      }

      @Override
      public void onSuccess(int statusCode, QiniuUploadResp response) {
        if (!isFinishing()) {
          dismissLoading();
        }
        finish();
      }

      @Override
      public void onError(ApiException error) {
        if (!isFinishing()) {
          dismissLoading();
        }
        finish();

      }
    });


  }

  /**
   * Safe to call from any thread because the toast is posted with runOnUiThread and uses the
   * application context.
   */
  public final void showToast(String msg) {
    runOnUiThread(() -> {
      Toast toast =
          Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
      toast.show();
      VdsAgent.showToast(toast);
    });
  }

  /**
   * Request code 1 is the recharge screen; on success before connection a user-initiated recharge
   * only clears its flag, while one from the pay dialog restarts the ring and re-places the call,
   * and during a call a new balance check runs.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == RESULT_OK) {
      Log.i(TAG, "onActivityResult");
      if (payDialog != null) {
        if (payDialog.isShowing()) {
          payDialog.dismiss();
        }
        Log.i(TAG, "onActivityResult:dismissdialog");
      }
      dialogShowing = false;
      if (rlCalling.getVisibility() == View.GONE) {
        if (rechargeRequested) {
          rechargeRequested = false;
          Log.i(TAG, "onActivityResult:主动充值");
        } else {
          Log.i(TAG, "onActivityResult:playAudio:queryUserStatus");
          playRingtone();
          queryUserStatus();
        }
      } else {
        checkCallStatus();
      }
    } else if (requestCode == 1 && rlCalling.getVisibility() != View.GONE) {
      if (payDialog != null && payDialog.isShowing()) {
        payDialog.dismiss();
        Log.i(TAG, "onActivityResult:dismissdialog");
      }
    }
  }

  /**
   * A toast is shown when the departing uid is the peer's account, but any remote departure ends
   * the call through onRemoteHangUp.
   */
  private void onUserLeft(int uid, int reason) {

    if (("" + uid).equals(account)) {
      if (isFinishing()) {
        return;
      }
      toastMessage("", 1);
      Log.i(TAG, "onUserLeft");
    }
    onRemoteHangUp();
    if (reason == 1) {
      toastMessage("", 1);
    }

  }

  /**
   * Connected calls end with status 4 for the caller or 3 for the callee; the screen closes in
   * every case.
   */
  private void onRemoteHangUp() {
    hungUp = true;
    if (rlCalling.getVisibility() == View.VISIBLE) {
      if (isInviteMode) {
        endCall(4, "");
      } else {
        endCall(3, "");
      }
    }
    finishCall();
  }

  private void goToLogin() {

    toastMessage("", 1);
    Intent intent = new Intent();
    intent.setClass(this, LoginActivity.class);
    startActivity(intent);
    finishCall();
  }

  /**
   * Sends a logged-out user to login; otherwise it builds the dimmed full-screen dialog on first
   * use, keeps earlier hint text when hint is null and shows the dialog once through the
   * dialogShowing guard.
   */
  public void showPayDialog(String hint) {

    if (!isLoggedIn()) {
      goToLogin();
      return;
    }
    if (dialogShowing) {
      return;
    }
    vibrateInCall();
    if (payDialog == null) {
      payDialog =
          new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
      if (payDialog.getWindow() != null) {
        WindowManager.LayoutParams params =
            payDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.7f;
        payDialog.getWindow().setAttributes(params);
        payDialog.getWindow()
            .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

      }
      payDialog.setContentView(R.layout.dialog_pay_for_nomoney);


      payDialog.setCanceledOnTouchOutside(false);
      payDialog.setOnDismissListener(dialogInterface -> {
        dialogShowing = false;
        DensityUtils.setImmersive(VoiceActivity.this);
      });
      payButton = payDialog.findViewById(R.id.btn_pay);
      payDialogClose = payDialog.findViewById(R.id.close);
      payHintText = payDialog.findViewById(R.id.tv_hinth);

    }

    // Listeners are set again on each call, which has the same result as setting them once.
    payButton.setOnClickListener(new VoicePayDialogRechargeClickListener(this));
    if (payHintText != null && hint != null) {
      payHintText.setText(hint);
    }

    payDialogClose.setOnClickListener(new VoiceCancelClickListener(this));
    // The back key is consumed, so the dialog closes only through its close button, a dismiss in
    // code or a recharge result.
    payDialog.setOnKeyListener((dialog, keyCode, event) -> {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        return true;
      }
      return false;
    });
    if (isFinishing()) {
      return;
    }
    if (!payDialog.isShowing()) {
      dialogShowing = true;
      payDialog.show();
      VdsAgent.showDialog(payDialog);
    }

  }

  void onPayDialogRechargeClick(View v) {
    requestRecharge();

  }

  /**
   * Closing the dialog before the call connects leaves nothing to continue, so the screen closes
   * too.
   */
  void onPayDialogCancel(View v) {
    if (payDialog != null && payDialog.isShowing()) {
      if (vibrator != null) {
        vibrator.cancel();
      }
      payDialog.dismiss();
      if (rlCalling.getVisibility() == View.GONE) {
        finishCall();
      }

    }
  }

  /**
   * Request code 1 returns to onActivityResult; the ringtone stops since the recharge screen
   * covers the call.
   */
  private void openRecharge(boolean isDefault) {
    Intent intent = new Intent(this, RechargeActivity.class);
    intent.putExtra("remind", "*通话后免费时长优先扣除");
    intent.putExtra("isDefault", isDefault);
    if (payConfig != null) {
      intent.putExtra("payconfig", payConfig);
    }
    intent.putExtra("value", (int) (price / 100));
    startActivityForResult(intent, 1);
    stopRingtone();
  }

  /**
   * Vibrates for 1000 ms, only when permitted and while the in-call panel is shown.
   */
  private void vibrateInCall() {
    if (!vibrateAllowed) {
      return;
    }
    if (rlCalling.getVisibility() == View.GONE) {
      return;
    }
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    //检查是否拥有震动功能
    if (vibrator != null && vibrator.hasVibrator()) {
      vibrator.vibrate(1000);
    }
  }

  /**
   * 检查权限，未授予时发起申请
   *
   * @param permission 权限名
   */
  public boolean checkPermission(String permission, int requestCode) {
    // Returns true only if already granted; otherwise it starts an async request and returns
    // false, and the answer arrives in onRequestPermissionsResult with the same code.
    Log.i(TAG, "checkSelfPermission " + permission + " " + requestCode);
    if (ContextCompat.checkSelfPermission(
        VoiceActivity.this, permission)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(VoiceActivity.this,
          new String[] {permission}, requestCode);
      return false;
    }
    return true;
  }

  /**
   * Opens the chat prompt for a caller whose call never connected after at least 30 seconds of
   * waiting.
   */
  private void goToChat() {
    if (callType == 1 && rlCalling.getVisibility() == View.GONE
        && elapsedSeconds >= 30) {
      Log.e(TAG, "gotochat");
      Intent intent = new Intent(this, VoiceGoToChatActivity.class);
      intent.putExtra("uid", account);
      startActivity(intent);
    }
  }

  /**
   * 通话音量调整
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is swallowed; volume keys change the playback volume by 25, and at a limit the key goes
    // to super so the system volume changes instead; for example 25 minus one press gives 0 and
    // hands the key on. Other keys return false.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        volume_level -= 25;
        if (volume_level <= 0) {
          volume_level = 0;
        }
        if (rtcEngine != null) {
          rtcEngine.adjustPlaybackSignalVolume(volume_level);
          showMessage("已调小音量：" + volume_level);
        }
        return (volume_level <= 0) ? super.onKeyDown(keyCode, event) : true;
      case KeyEvent.KEYCODE_VOLUME_UP:
        volume_level += 25;
        if (volume_level >= 400) {
          volume_level = 400;
        }
        if (rtcEngine != null) {
          rtcEngine.adjustPlaybackSignalVolume(volume_level);
          showMessage("已调大音量：" + volume_level);
        }
        return (volume_level >= 400) ? super.onKeyDown(keyCode, event) : true;
      default:
        break;
    }
    return false;
  }

  /**
   * Rtc网络信息展示
   *
   */
  @SuppressLint("NewApi")
  private void bindRtcViews(View v) {  // 绑定控件
    // Binds the quality panel and observes quality codes for this activity's lifecycle; each code
    // refreshes one label from the matching stats holder.
    scard_check_call = v.findViewById(R.id.scard_check_call);
    tv_disable_status = v.findViewById(R.id.tv_disable_status);
    tv_quality = v.findViewById(R.id.tv_quality);
    tv_net_status = v.findViewById(R.id.tv_net_status);
    tv_audio_from = v.findViewById(R.id.tv_audio_from);
    tv_quality_m = v.findViewById(R.id.tv_quality_m);
    tv_net_status_m = v.findViewById(R.id.tv_net_status_m);
    tv_audio_from_m = v.findViewById(R.id.tv_audio_from_m);
    tv_rtc_status = v.findViewById(R.id.tv_rtc_status);

    tv_net_link_m = v.findViewById(R.id.tv_net_link_m);
    btn_close = v.findViewById(R.id.close);
    btn_close.setOnClickListener(new VoiceDismissRtcClickListener(this));
    LiveEventBusUtils.observeEvent(Integer.class, "agora_check_quality", this, type -> {
      if (type == null || isFinishing()) {
        return null;
      }

      switch (type) {
        case qualityMute:
          tv_disable_status.setVisibility(remoteStats.isMuted()
              ? View.VISIBLE
              : View.GONE);
          break;
        case qualityRemoteAudio:
          tv_quality.setText("" + remoteStats.getAudioQuality());
          break;
        case qualityRemoteNetwork:
          // Tx and rx are joined with no separator, so tx 1 and rx 2 show as "12".
          tv_net_status.setText("" + remoteStats.getTxQuality() + "" + remoteStats.getRxQuality());
          break;
        case qualityRemoteRoute:
          tv_audio_from.setText("" + remoteStats.getAudioRoute());
          break;
        case qualityLocalAudio:
          tv_quality_m.setText("" + localStats.getAudioQuality());
          break;
        case qualityLocalNetwork:
          tv_net_status_m.setText("" + localStats.getTxQuality() + "" + localStats.getRxQuality());
          break;
        case qualityLocalRoute:
          tv_audio_from_m.setText("" + localStats.getAudioRoute());
          break;
        case qualityLocalState:
          tv_rtc_status.setText(localStats.getLocalAudioState()
              + "(" + localStats.getLocalAudioError()
              + ")");
          break;
        case qualityConnection:
          StringBuilder link = new StringBuilder();
          link.append(localStats.getConnectionState())
              .append("(")
              .append(localStats.getConnectionReason())
              .append(")");
          tv_net_link_m.setText(link.toString());
          break;
        default:
          break;
      }
      return null;
    });
  }

  void onDismissRtcClick(View v) {
    if (!isFinishing()) {
      rtc_status_dialog.dismiss();
    }
  }

  /**
   * Built once; the template's XXX placeholders are replaced with the peer name, the checkbox only
   * toggles agreeChecked and the confirm alpha, and the call flow starts from the confirm button.
   */
  private void showWuguaDialog() {
    if (isFinishing()) {
      return;
    }
    if (wuguaDialog == null) {
      wuguaDialog =
          new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
      if (wuguaDialog.getWindow() != null) {
        WindowManager.LayoutParams params =
            wuguaDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height =
            ViewGroup.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.7f;
        wuguaDialog.getWindow().setAttributes(params);
        wuguaDialog.getWindow()
            .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }
      wuguaDialog.setContentView(R.layout.dialog_lianmai_wugua);
      wuguaDialog.setCanceledOnTouchOutside(false);

      ImageView mClose = wuguaDialog.findViewById(R.id.close);

      TextView mContent = wuguaDialog.findViewById(R.id.title);

      ImageView mTb = wuguaDialog.findViewById(R.id.tb);

      Button mConfirm =
          wuguaDialog.findViewById(R.id.btn_continue);

      mTb.setOnClickListener(new VoiceAgreeClickListener(this, mTb, mConfirm));

      mConfirm.setOnClickListener(new VoiceWuguaConfirmClickListener(this));

      mClose.setOnClickListener(new VoiceWuguaCloseClickListener(this));
      wuguaTemplate = wuguaTemplate.replaceAll("XXX",
          userName == null ? "" : userName);
      mContent.setText(wuguaTemplate);

    }

    if (!wuguaDialog.isShowing()) {
      wuguaDialog.show();
      VdsAgent.showDialog(wuguaDialog);
    }

  }

  /**
   * Alpha 1 versus 0.4 only looks like enabling; onWuguaConfirm itself checks agreeChecked.
   */
  void toggleAgree(ImageView mTb, Button mConfirm, View v) {
    agreeChecked = !agreeChecked;
    if (agreeChecked) {
      mTb.setBackground(
          ContextCompat.getDrawable(this, R.drawable.circle_blue_3cacdf));
      mConfirm.setAlpha(1f);
    } else {
      mTb.setBackground(
          ContextCompat.getDrawable(this, R.drawable.circle_blue_dot));
      mConfirm.setAlpha(0.4f);
    }
  }

  /**
   * Placing the call is gated on the agreement box being checked; without it the tap does nothing.
   */
  void onWuguaConfirm(View v) {

    if (agreeChecked) {
      queryUserStatus();
      wuguaDialog.dismiss();
    }

  }

  /**
   * Closing the agreement dialog abandons the outgoing call before anything was sent to the
   * server.
   */
  void onWuguaClose(View v) {

    if (wuguaDialog.isShowing()) {
      wuguaDialog.dismiss();
      finishCall();
    }

  }

  @Override
  protected void onDestroy() {
    // Tears down the call: stops the engine preview, hangs up RTM, cancels vibration and timers,
    // reports the end by phase (connected: 3 caller, 4 callee; unconnected: 1 caller, 2 callee),
    // then destroys the engine; the server callbacks return early since the activity is finishing.
    super.onDestroy();
    dismissLoading();

    // 停止预览
    if (rtcEngine != null) {
      rtcEngine.stopPreview();
      try {
        RtmManager.getInstance()
            .hangUpCall(rtcEngine, () -> null, code -> null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    if (vibrator != null) {
      vibrator.cancel();
    }
    if (timeTimer != null) {
      timeTimer.cancel();
    }
    if (pollTimer != null) {
      pollTimer.cancel();
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (durationTimer != null) {
      durationTimer.cancel();
    }
    stopRingtone();
    audioManager = null;
    if (rlCalling.getVisibility() == View.VISIBLE) {
      if (isInviteMode) {
        endCall(3, "");
      } else {
        endCall(4, "");
      }

    } else {
      if (isInviteMode) {
        reportCallState(1, "");
      } else {
        reportCallState(2, "");
      }

    }

    RtcEngine.destroy();
    rtcEngine = null;
    // 720 counted seconds is twelve minutes on the call display.
    if (callSeconds >= 720) {
      openMarkVoice();
    }
    // 主叫未接通且等待超过30秒时跳转聊天
    goToChat();
    // Observer removal errors are caught so the RTM cleanup after this block still runs.
    try {
      handler.removeCallbacksAndMessages(null);
      LiveEventBusUtils.removeStringObserver("immessage",
          messageObserver);
      LiveEventBusUtils.removeStringObserver("dismiss_notice",
          dismissObserver);
      LiveEventBusUtils.removeStringObserver("agora_login_fail",
          loginFailObserver);
      LiveEventBusUtils.removeValueObserver("InvitationFailure",
          invitationFailObserver);
      LiveEventBusUtils.removeValueObserver("onLocalInvitationRefused",
          inviteRefusedObserver);
      LiveEventBusUtils.removeValueObserver("onLocalInvitationAccepted",
          inviteAcceptedObserver);
      LiveEventBusUtils.removeValueObserver(
          "onRemoteInvitationCanceledObserver", inviteCancelObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    RtmManager.getInstance()
        .setupLogFile();
    RtmManager.getInstance()
        .clearInvitation();
  }

}
