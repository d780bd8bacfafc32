/*
 * Sets up the app process and holds state shared across the whole app. onCreate sets up the image
 * cache, LitePal, the NIM SDK, the sync account, Umeng analytics and an HTTP response cache. In
 * the process named after the package it also sets up push registration, activity lifecycle
 * tracking, the NIM UI kit, GrowingIO and an optional channel callback request. A static instance,
 * set in onCreate, lets other code reach the notice counters, login helpers and flags through
 * getInstance. NIM login runs as a chain: loginNim fetches the account id, and loginIm then logs
 * in with stored credentials or with ones fetched by loginWithNetToken; a 302 result calls
 * retryLogin once. Lifecycle callbacks keep a started-activity count that drives inBackground and
 * the NIM chatting account, while the incoming-message observer updates notice counts, posts bus
 * events and shows an in-app banner.
 */
package com.evnozo.Interlocution;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.iid.FirebaseInstanceId;
import com.growingio.android.sdk.collection.GrowingIO;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderTip;
import com.netease.nim.uikit.common.adapter.CustomAttachParser;
import com.netease.nim.uikit.common.adapter.CustomAttachment;
import com.netease.nim.uikit.common.adapter.CustomRecentCustomization;
import com.netease.nim.uikit.common.adapter.MsgViewHolderCustom;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evnozo.Interlocution.action.ActionData;
import com.evnozo.Interlocution.action.ActionParser;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.UserResponse;
import com.evnozo.Interlocution.api.parser.FestivalData;
import com.evnozo.Interlocution.cache.ImageCache;
import com.evnozo.Interlocution.dao.BirthCountDao;
import com.evnozo.Interlocution.manager.CallbackManager;
import com.evnozo.Interlocution.entity.Notice;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.entity.ChannelEvent;
import com.evnozo.Interlocution.entity.ConsultItem;
import com.evnozo.Interlocution.entity.InAppMessage;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.service.ActionService;
import com.evnozo.Interlocution.service.RTMService;
import com.evnozo.Interlocution.utils.ActivityStackUtils;
import com.evnozo.Interlocution.utils.ChannelUtils;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.AssetUtils;
import com.evnozo.Interlocution.utils.ActivityStack;
import com.evnozo.Interlocution.utils.NimConfig;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.VibrationUtils;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.utils.rtm.RtmManager;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.view.InAppNotifier;
import com.evnozo.analytics.EventTracker;
import com.evnozo.analytics.channel.ChannelHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.agora.rtm.RtmClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Extends MultiDexApplication so the app can load classes from more than one dex file on platform
 * versions without built-in multidex support.
 */
public class MyApplication extends MultiDexApplication {


    private String logTag = MyApplication.class.getName();
    public static boolean debugMode = false;
    public static boolean testMode = false;
    private boolean isFirstLaunch = false;
    private boolean isLaunchDone = false;
    private boolean inBackground = false;
    private boolean notifyEnabled = false;
    private boolean loginPending = false;
    /**
     * Source of the badge counts and dots. setNotice replaces it, and getNoticeCount, clearNotice,
     * clearDot and setNoticeCount read or change it.
     */
    private Notice notice = new Notice();
    private HashMap<String, Object> extraData = new HashMap<>();
    private HashMap<String, String> stringExtras = new HashMap<>();
    private ArrayList<ConsultItem> cbList = new ArrayList<>();
    private int pendingCount = 0;

    public boolean isSyncEnabled = false;
    public boolean isPushEnabled = false;
    public static int statusNone = 0;
    public static int statusOnline = 1;
    public static int statusAway = 2;
    public static int statusOffline = 0;
    private boolean isVoiceMode = false;
    /**
     * True from a VoiceActivity's start until its destroy. While it is set, incoming messages
     * vibrate instead of showing a banner.
     */
    public boolean inVoiceActivity = false;
    private boolean isAppReady;
    public boolean isChatOpen = false;
    /**
     * Set by the first retryLogin and never cleared in this class, so the token refresh runs at
     * most once per process.
     */
    private boolean loginRetried;

    /**
     * Assigned in onCreate right after super.onCreate, so getInstance returns null before that
     * point.
     */
    private static MyApplication instance;
    public ArrayList<String> recentSessions = new ArrayList<>();
    public boolean isRefreshing = false;

    // image cache
    private static int CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * PNG is lossless, so the quality of 100 passed along with it does not change the output of
     * Bitmap.compress.
     */
    private static Bitmap.CompressFormat CACHE_FORMAT = Bitmap.CompressFormat.PNG;
    private static int CACHE_QUALITY = 100;

    /**
     * Counts activities that are started but not yet stopped. A count of 0 means no activity is
     * visible, and the app counts as in the background.
     */
    private int startedActivityCount = 0;

    /**
     * NIM account id reported by the server in loginNim. It stays empty until that call returns a
     * non-empty accid, and the message observer compares incoming session ids against it.
     */
    public String accountId = "";
    /** Whether a headset is plugged in; live rooms route their sound by it. */
    public boolean headsetPlugged = false;
    /** Whether the user is linked to a live room's mic, and whether a live room is open. */
    public static boolean isLinking = false;
    public static boolean isLiving = false;
    private ArrayList<ConsultItem> cachedFestivals;
    /**
     * Counts MainFrameActivity instances that are created but not yet destroyed; the lifecycle
     * callbacks keep it up to date.
     */
    private int mainActivityCount = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Replaces the whole notice and then posts the matching badge events, so listeners react to
     * the new values right away.
     */
    public void setNotice(Notice noticeData) {
        notice = noticeData;
        notifyDotChanges();
    }

    /**
     * Posts one EventBus ApiResponse for each badge that is set, meaning a dot flag of 1 or a
     * positive count. For example, consultMeNumCount 3 with myConsultNumDot 1 posts both
     * maintab_update_giftdot and REDDOT_CONSULTME. When all flags and counts are zero, nothing is
     * posted.
     */
    private void notifyDotChanges() {
        if (notice.getConsultMeNumDot() == 1 || notice.getMyConsultNumDot() == 1) {
            EventBus.getDefault().post(new ApiResponse("maintab_update_giftdot"));
        }
        if (notice.getConsultMeNumCount() > 0) {
            EventBus.getDefault().post(new ApiResponse("REDDOT_CONSULTME"));
        }
        if (notice.getMyConsultNumCount() > 0) {
            EventBus.getDefault().post(new ApiResponse("REDDOT_MYCONSULT"));
        }
        if (notice.getAnswerNumDot() == 1 || notice.getAnswerNumCount() > 0) {
            EventBus.getDefault().post(new ApiResponse("BE_ANSWERED"));
        }
        if (notice.getMessageCount() <= 0) {
            notice.getMessageDot();
        }
    }

    /**
     * The order matters: the instance is stored before the SDKs start, and the NIM SDK starts
     * before the main-process branch sets up its UI kit. Everything before the process check runs
     * in every process of the app.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Setting scaledDensity equal to density makes sp units size like dp, so text ignores the
        // user's font-scale setting.
        getResources().getDisplayMetrics().scaledDensity = getResources().getDisplayMetrics().density;

        // Stored before any init call below, so code those calls trigger can already use
        // getInstance.
        instance = this;

        initImageCache();

        // init litepal
        LitePal.initialize(this);

        // init nim sdk
        NIMClient.init(this, null, NimConfig.buildOptions(this));

        isFirstLaunch = PrefUtils.isFirstLaunch(getApplicationContext());
        isAppReady = DensityUtils.isEnabled(0);
        // Runs in every process that creates this Application, not only in the main one.
        addSyncAccount();
        //友盟
        String channelId = ChannelUtils.getChannel(getApplicationContext()) == null ? "" : ChannelUtils.getChannel(getApplicationContext());

        // Umeng analytics starts with the channel from ChannelUtils, or with an empty channel when
        // ChannelUtils returns null.
        if (DensityUtils.isDebug()) {
            UMConfigure.init(this, "", channelId, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.startWithConfigure(
                    new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), "", channelId));
        } else {
            UMConfigure.init(this, "", channelId, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.startWithConfigure(
                    new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), "", channelId));
        }
        // Only the process whose name equals the package name sets up push, lifecycle tracking,
        // the NIM UI kit and GrowingIO. Other processes, and a null process name, skip all four.
        String processName = DensityUtils.getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            if (processName.equals("com.evnozo.Interlocution")) {
                initPush();

                registerActivityCallbacks();

                initNimUIKit();

                initGrowingIO();
                // When enabled, sends one channel callback request. All three listener methods
                // ignore what they receive.
                if (PrefUtils.isChannelCheckEnabled()) {
                    CallbackManager.getInstance().request(new CallbackManager.CallbackListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(ApiException ex) {

                        }

                        @Override
                        public void onSuccess(ChannelEvent res) {

                        }

                    });
                }

            }
        }
        try {
            // Installs an HTTP response cache for HttpURLConnection of 1024*1024*128 = 134,217,728
            // bytes (128 MiB), in an http folder under the cache dir. An IOException is only
            // printed, and the app then runs without the cache.
            HttpResponseCache.install(new File(instance.getCacheDir(), "http"), 1024 * 1024 * 128);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes each configuration change on to DensityUtils after the framework has handled it.
        DensityUtils.onConfigurationChanged(this);
    }

    /**
     * Returns the RTM client held by RtmManager; this class keeps no client of its own.
     */
    public RtmClient getRtmClient() {
        return RtmManager.getInstance().getMClient();
    }

    /**
     * 初始化图片缓存
     */
    private void initImageCache() {
        // Converts the max heap to kilobytes and uses one eighth of that as the memory cache size.
        // With a 256 MB heap, 268,435,456 / 1024 = 262,144, and 262,144 / 8 = 32,768. This value
        // replaces CACHE_SIZE's starting value.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        CACHE_SIZE = maxMemory / 8;
        ImageCache.getInstance().init(this, "365Shengri/ImageCache", CACHE_SIZE, CACHE_FORMAT, CACHE_QUALITY,
                ImageCache.CacheType.MEMORY);
    }

    /**
     * Starts GrowingIO with debug and test mode off. When a user is logged in, the account uid
     * becomes the user id, and if a local profile exists, gender, age, the stored birth count, the
     * device and the channel become app variables. When no user is logged in, the user id is
     * cleared.
     */
    public void initGrowingIO() {
        GrowingIO.startWithConfiguration(this, new com.growingio.android.sdk.collection
                .Configuration().setDebugMode(false).setTestMode(false));
        GrowingIO growingIO = GrowingIO.getInstance();
        if (isLoggedIn()) {
            UserInfo userInfo = getInstance().getLocalUserProfile();
            Account2 account = getInstance().getCurrentUser();
            if (account != null) {
                growingIO.setUserId(String.valueOf(account.getUid()));
            }
            if (userInfo != null) {
                growingIO.setAppVariable("gender", String.valueOf(
                        userInfo.getGender()));
                growingIO.setAppVariable("age", String.valueOf(userInfo.getAge()));
                growingIO.setAppVariable("birthCnt",
                        String.valueOf(BirthCountDao.getInstance().count(BirthCountDao.QueryType.OPER_ALL)));
                growingIO.setAppVariable("device", EventTracker.getInstance(null).getDevice());
                growingIO.setAppVariable("channelId", ChannelHelper.getChannelId(getInstance().getApplicationContext()));
            }
        } else {
            growingIO.clearUserId();
        }

    }

    /**
     * Reads the account from preferences on each call; this class keeps no copy in memory.
     */
    public Account2 getCurrentUser() {
        return PrefUtils.getCurrentUser(getApplicationContext());
    }

    /**
     * Runs after NIMClient.init in onCreate. It registers the custom attachment parser together
     * with its view holder, so custom messages can be both decoded and drawn. It then sets the
     * recent-session customization, starts the incoming-message observer and turns on NIM
     * notifications.
     */
    private void initNimUIKit() {
        // Initialize NimUIKit module

        NimUIKit.init(this);
        // Turns off earpiece playback mode for audio messages.
        NimUIKit.setEarPhoneModeEnable(false);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(CustomAttachment.class, MsgViewHolderCustom.class);
        NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);
        NimUIKitImpl.setRecentCustomization(new CustomRecentCustomization());
        observeIncomingMessages(true);
        NIMClient.toggleNotification(true);

        // Tapping an avatar opens the sender's homepage. Ack-message taps and avatar long presses
        // do nothing.
        NimUIKit.setSessionListener(new SessionEventListener() {

            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                if (message == null) {
                    return;
                }

                openHomepage(context, message.getFromAccount());
            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {

            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {

            }
        });
    }

    /**
     * Registers (true) or unregisters (false) a newly built observer for received NIM messages.
     * The call from initNimUIKit passes true.
     */
    private void observeIncomingMessages(boolean register) {
        Observer<List<IMMessage>> incomingMessageObserver = (msgList) -> {
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            // While ChatMessageActivity or IMChatActivity is the current activity, an arriving
            // batch changes no counts and shows no banner.
            if (activity instanceof ChatMessageActivity || activity instanceof IMChatActivity) {
                return;
            }
            // An empty batch does nothing. For any non-empty batch, the counts of notice types 11
            // and 13 are set to 1, not increased. Only the last message in the list, the newest,
            // drives the event, the banner and the preview below.
            if (msgList.size() > 0) {
                MyApplication.getInstance().setNoticeCount(11, 1);
                MyApplication.getInstance().setNoticeCount(13, 1);
                EventBus.getDefault().post(new ApiResponse("maintab_update_giftdot"));
                EventBus.getDefault().post(new ApiResponse("REDDOT_MYCONSULT"));
                IMMessage latestMsg = msgList.get(msgList.size() - 1); // 最新消息
                LiveEventBusUtils.postStringEvent("immessage", latestMsg.getFromAccount());
                showMessageNotification(latestMsg, activity);
                // Only messages in the session whose id equals accountId update the stored
                // last-message preview. Image and audio messages store a fixed formatted text
                // instead of their content.
                if (latestMsg.getSessionId().equals(accountId)) {
                    if (latestMsg.getMsgType() == MsgTypeEnum.image) {
                        PrefUtils.setLastMessage(HtmlFormatter.format(""));
                    } else if (latestMsg.getMsgType() == MsgTypeEnum.audio) {
                        PrefUtils.setLastMessage(HtmlFormatter.format(""));
                    } else {
                        PrefUtils.setLastMessage(HtmlFormatter.format(latestMsg.getContent()));
                    }
                    ActivityStackUtils.update(getApplicationContext());
                }
                // Posted for every non-empty batch, after the preview update.
                LiveEventBusUtils.postStringEvent("nim_logined", "nim_logined");
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    /**
     * Inside a voice activity the user gets a vibration through VibrationUtils instead of a
     * banner. Otherwise a banner shows for 2500 ms with the sender's nick and " : ", followed by
     * the text of plain messages or a fixed label for file, audio, image and video messages. The
     * banner carries the session id.
     */
    private void showMessageNotification(IMMessage latestMsg, Activity activity) {
        if (activity instanceof IMChatActivity) {
            return;
        }
        if (!inVoiceActivity) {
            InAppMessage inAppMessage = new InAppMessage();
            inAppMessage.setDuration(2500L);
            inAppMessage.setTitle("");
            String preStr = latestMsg.getFromNick() + " : ";
            switch (latestMsg.getMsgType()) {
                case file:
                    preStr += "";
                    break;
                case audio:
                    preStr += "";
                    break;
                case image:
                    preStr += "";
                    break;
                case video:
                    preStr += "";
                    break;
                default:
                    preStr += latestMsg.getContent();
                    break;
            }
            inAppMessage.setContent(preStr);
            inAppMessage.setSessionId(latestMsg.getSessionId());
            InAppNotifier.getInstance().show(inAppMessage);
        } else {
            VibrationUtils.vibrate(activity, new long[]{});
        }
    }

    /**
     * Maps a NIM account id to the app's uid through the server, then opens HomepageActivity with
     * the uid as a string extra. An empty id, a null response or an error opens nothing.
     */
    private void openHomepage(Context context, String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        ApiClient.getUserByAccid(accountId, "", new ApiCallback<UserResponse>() {

            @Override
            public void onSuccess(int requestId, UserResponse data) {
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", String.valueOf(data.getUid()));
                context.startActivity(intent);
            }

            @Override
            public void onError(ApiException ex) {
            }

            @Override
            public void onStart() {
            }
        });
    }


    /**
     * Starts the NIM login chain and does nothing when no app user is logged in. It starts
     * RTMService, then asks the server for the NIM accid to fill accountId. Whether that request
     * succeeds or fails, it then logs in with the accid and token stored in preferences when both
     * are present; otherwise it fetches a fresh pair through loginWithNetToken.
     */
    public void loginNim() {
        if (!isLoggedIn())
            return;
        RTMService.Companion.startService(this);
        ApiClient.fetchNimAccount(new ApiCallback<ApiResponse>() {

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getString("accid"))) {
                    // Only a non-empty accid replaces accountId. The error path below leaves
                    // accountId as it was.
                    accountId = response.getString("accid");
                }
                String accid = PrefUtils.getNimAccid();
                String token = PrefUtils.getNimToken();
                if (!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(token)) {
                    LoginInfo info = new LoginInfo(accid, token);
                    Log.e("", "nim:!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(token)");
                    loginIm(info);
                } else {
                    loginWithNetToken();
                }
            }

            @Override
            public void onError(ApiException ex) {
                String accid = PrefUtils.getNimAccid();
                String token = PrefUtils.getNimToken();
                Log.e("", "nim:onException");
                if (!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(token)) {
                    LoginInfo info = new LoginInfo(accid, token);
                    loginIm(info);
                } else {
                    loginWithNetToken();
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Stores the fetched accid and token before logging in, so later loginNim calls find them in
     * preferences. A null response or an error ends the chain without a login.
     */
    private void loginWithNetToken() {
        ApiClient.fetchNimToken(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                if (data == null) {
                    return;
                }
                Log.e("", "nim:getNetSeaToken");
                PrefUtils.setNimAccid(data.getString("accid"));
                PrefUtils.setNimToken(data.getString("token"));
                loginIm(new LoginInfo(data.getString("accid"), data.getString("token")));
            }

            @Override
            public void onError(ApiException ex) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Asks the server for a refreshed NIM token, stores the new pair and logs in again. Because
     * loginRetried guards it, a second 302 result only clears the credentials and does not loop.
     */
    private void retryLogin() {
        if (loginRetried) {
            return;
        }
        loginRetried = true;
        ApiClient.refreshNimToken(new ApiCallback<ApiResponse>() {

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                if (data == null) {
                    return;
                }
                PrefUtils.setNimAccid(data.getString("accid"));
                PrefUtils.setNimToken(data.getString("token"));
                loginIm(new LoginInfo(data.getString("accid"), data.getString("token")));
            }

            @Override
            public void onError(ApiException ex) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Returns at once if NIM is already logged in. That check runs when loginIm is called, while
     * the login itself runs 3000 ms later on the main thread.
     */
    public void loginIm(final LoginInfo info) {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            return;
        }
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(AuthService.class)
                        .login(info)
                        .setCallback(new RequestCallbackWrapper<Object>() {
                            @Override
                            public void onResult(int code, Object result, Throwable exception) {
                                // Code 200 means success: it sets the UI kit account, marks NIM as
                                // logged in for the current app uid and sends the login broadcast.
                                // Any other code clears the stored accid and token, so the next
                                // loginNim fetches a new pair, and records a Umeng event that
                                // carries the code.
                                if (code == 200) {
                                    NimUIKit.setAccount(info.getAccount());
                                    PrefUtils.setNimLogined(String.valueOf(getCurrentUser().getUid()), true);
                                    sendBroadcast(new Intent("com.octinn.nimlogin"));
                                } else {
                                    PrefUtils.clearNimAccid("accid");
                                    PrefUtils.clearNimToken("token");
                                    MobclickAgent.onEvent(MyApplication.getInstance(), "wangyiLoginFailed", "errorCode:" + code);
                                }
                                // Code 302 also starts one token refresh through retryLogin; this
                                // happens after the credentials were cleared above.
                                if (code == 302) {
                                    // 重新登录
                                    retryLogin();
                                }
                            }
                        });
            }
        }, 3000);
    }

    /**
     * Logs out of NIM, stops RTMService, logs out of RTM and then clears the stored credentials.
     * The skip-restart flag is set before stopService, so it is already in place when the service
     * stops.
     */
    public void logoutNim() {
        NIMClient.getService(AuthService.class).logout();
        RTMService.Companion.setSkipRestart(true);
        stopService(new Intent(this, RTMService.class));
        RtmManager.getInstance().logOut();
        PrefUtils.clearNimAccid("accid");
        PrefUtils.clearNimToken("token");
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public UserInfo getLocalUserProfile() {
        return PrefUtils.getUserInfo(getApplicationContext());
    }

    /**
     * A user counts as logged in when the stored account has a non-empty token.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getCurrentUser().getToken());
    }

    /**
     * Registers with Umeng push and reports the device token with an umeng: prefix, matching the
     * google: prefix used for Firebase tokens. Registration failures are ignored.
     */
    private void registerUmengPush() {

        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                if (StringUtils.isNotEmpty(deviceToken)) {
                    EventTracker.reportPushToken(getApplicationContext(), "umeng:" + deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        // A notification click is tracked, and its custom payload is handed on to ActionService; a
        // dismissal is only tracked. Any exception in this handler is caught and dropped, so it
        // does not leave the push callback.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                if (msg == null) {
                    return;
                }
                try {
                    if (msg.clickOrDismiss) {
                        // 消息的打开统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

                        String custom = msg.custom;
                        // 执行类型
                        Intent i = new Intent();
                        i.setClass(context, ActionService.class);
                        ActionData ad = ActionParser.parse(custom);
                        // A payload that ActionParser turns into null starts no service.
                        if (ad != null) {
                            i.putExtra("action", ad);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startService(i);
                        }
                    } else {
                        // 消息的落地统计
                        UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Fetches the Firebase instance token asynchronously. A failed task is logged, and no token is
     * reported.
     */
    private void registerFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("splash", "getInstanceId failed", task.getException());
                        return;
                    }
                    // Get new Instance ID token
                    String token = "google:" + task.getResult().getToken();
                    EventTracker.reportPushToken(getApplicationContext(), token);
                    Log.d("MyFireBase", token);
                });
    }

    /**
     * Returns 0 while notice is null. The badge methods below also do nothing in that case.
     */
    public int getNoticeCount(int type) {
        if (notice == null) {
            return 0;
        }
        return notice.getNoticeCount(type);
    }

    public void clearNotice(int type) {
        if (notice != null) {
            notice.clearNotice(type);
        }
    }

    public void clearDot(int type) {
        if (notice != null) {
            notice.clearDot(type);
        }
    }

    public void setNoticeCount(int type, int num) {
        if (notice != null) {
            notice.setCount(type, num);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Picks one push channel: MiPush when isManufacturer matches, else Firebase when
     * DensityUtils.useFirebase() is true, else Umeng. An exception while starting the Firebase
     * request is printed, not thrown.
     */
    public void initPush() {
        if (isManufacturer("")) {
            initMiPush();
        } else {
            if (DensityUtils.useFirebase()) {
                try {
                    registerFirebaseToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                registerUmengPush();
            }
        }
    }

    /**
     * Only the device side is lowercased: Build.MANUFACTURER is lowercased and compared exactly
     * with name, so name must be given in lower case. An empty manufacturer or an empty name gives
     * false.
     */
    private boolean isManufacturer(String name) {
        String manufacturer = Build.MANUFACTURER;
        if (StringUtils.isEmpty(manufacturer) || StringUtils.isEmpty(name)) {
            return false;
        }
        manufacturer = manufacturer.toLowerCase();
        return manufacturer.equals(name);
    }

    /**
     * Registers MiPush only in the main process, but installs the MiPush logger on every call.
     * That logger discards all output.
     */
    public void initMiPush() {
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "", "");
        }
        Logger.setLogger(this, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
            }

            @Override
            public void log(String content) {

            }
        });
    }

    /**
     * Looks for a running process whose pid is this process's pid and whose name is the package
     * name. Unlike the check in onCreate, it asks ActivityManager instead of DensityUtils.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a fixed local account with no password. The app's provider then syncs for that account
     * automatically and also every 240 seconds, with empty extras. addAccountExplicitly returns
     * false for an account that already exists, so running this on every launch adds no duplicate.
     */
    public void addSyncAccount() {
        Account account = new Account("birthdayplus",
                "com.evnozo.Interlocution.type");
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);

        accountManager.addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, "com.evnozo.Interlocution.provider", 1);
        ContentResolver.setSyncAutomatically(account, "com.evnozo.Interlocution.provider", true);
        ContentResolver.addPeriodicSync(account, "com.evnozo.Interlocution.provider", new Bundle(), 240L);
    }

    /**
     * Tracks the current activity and the activity stack, the started count behind inBackground,
     * the voice-screen flag and the MainFrameActivity count. It also posts Tarot share events.
     */
    private void registerActivityCallbacks() {
        Log.e(logTag, "registerActivityLifecycleCallbacks: ");

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // onActivityCreated both records the current activity and pushes it onto the
                // stack. onActivityResumed updates the current activity again, and
                // onActivityDestroyed removes the activity from the stack.
                ActivityStack.getInstance().setCurrentActivity(activity);
                ActivityStack.getInstance().addActivity(activity);
                if (activity instanceof MainFrameActivity) {
                    mainActivityCount++;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Each start adds one. The chatting account is set to "all" while any activity is
                // started.
                startedActivityCount++;
                if (startedActivityCount > 0) {
                    NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
                    // Fires only when the first activity comes back from the background.
                    // inBackground starts as false, so a cold launch into a Tarot screen does not
                    // post the event. Reopening a TarotDetailActivity after the app went to the
                    // background does post it.
                    if (startedActivityCount == 1 && inBackground && (activity instanceof TarotDetailActivity || activity instanceof TarotSignActivity)) {
                        LiveEventBusUtils.postStringEvent("tarot_share_backgound", "tarot_share_backgound");
                    }
                    inBackground = false;
                }
                if (activity instanceof VoiceActivity) {
                    inVoiceActivity = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityStack.getInstance().setCurrentActivity(activity);
                // Every resume of a Tarot screen posts complete_tarot_share, including resumes
                // that happen while moving between the app's own screens.
                if (activity instanceof TarotDetailActivity || activity instanceof TarotSignActivity) {
                    LiveEventBusUtils.postStringEvent("complete_tarot_share", "complete_tarot_share");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, the app counts as in the background: the
                // chatting account is cleared and the time is saved. The count stays balanced only
                // if every started activity is later stopped.
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    NIMClient.getService(MsgService.class)
                            .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
                    inBackground = true;
                    PrefUtils.setLastBackgroundTime(getApplicationContext(), System.currentTimeMillis());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof VoiceActivity) {
                    inVoiceActivity = false;
                }
                if (activity instanceof MainFrameActivity) {
                    mainActivityCount--;
                }
                ActivityStack.getInstance().removeActivity(activity);
            }
        });
    }

    /**
     * Reports the total stored birth count and starts an EventTracker sync; onCreate does not call
     * it.
     */
    public void initCacheData() {
        EventTracker.reportBirthCount(getApplicationContext(), BirthCountDao.getInstance().count(BirthCountDao.QueryType.OPER_ALL));
        EventTracker.sync(getApplicationContext());
    }

    public ArrayList<ConsultItem> getCbList() {
        return cbList;
    }

    /**
     * Stores the caller's list itself without copying it, so later changes the caller makes show
     * up through getCbList.
     */
    public void setCbList(ArrayList cbList) {
        this.cbList = cbList;
    }

    /**
     * Reads festival.json from the assets, parses it, and caches the resulting list before passing
     * it to cb. After that, getCachedFestivals returns the same list.
     */
    public void loadFestival(FestivalData.FestivalCallback cb) {
        String s = AssetUtils.readAsset(getApplicationContext(), "festival.json");
        FestivalData holder = new FestivalData(s);
        holder.parse(new FestivalData.FestivalCallback() {
            @Override
            public void onLoaded(ArrayList<ConsultItem> list) {
                cachedFestivals = list;
                cb.onLoaded(list);
            }
        });
    }

    /** The festivals loadFestival last loaded, or null before it did. */
    public ArrayList<ConsultItem> getCachedFestivals() {
        return cachedFestivals;
    }

    /** Whether a main screen (MainFrameActivity) is open. */
    public boolean hasMainActivity() {
        return mainActivityCount > 0;
    }
}
