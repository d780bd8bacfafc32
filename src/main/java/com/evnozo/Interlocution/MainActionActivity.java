/*
 * Hosts the app's main screen: startup work, back-press exit, and NIM (NetEase IM) message
 * handling. onCreate starts a service, cleans a stale cache, starts the update check and the
 * config load with callbacks held in fields, and sets up analytics. It registers an online-status
 * observer before logging in to NIM; on LOGINED that observer registers the custom-notification
 * observer and turns on mixed push. Official custom notifications are appended to a stored JSON
 * list, and some of them also raise system or in-app notices and EventBus red-dot events. The
 * messageObserving flag and the two stored observers are shared state: they prevent double
 * registration and let onDestroy unregister the same instances.
 */
package com.evnozo.Interlocution;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnozo.privacy.PrivacyDialog;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.AppConfig;
import com.evnozo.Interlocution.api.UpdateInfo;
import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.dao.CacheCleanupTask;
import com.evnozo.Interlocution.entity.ActionPopup;
import com.evnozo.Interlocution.entity.ActionPopupResponse;
import com.evnozo.Interlocution.entity.CartGroup;
import com.evnozo.Interlocution.entity.CartItem;
import com.evnozo.Interlocution.entity.CartResponse;
import com.evnozo.Interlocution.entity.DatePickResult;
import com.evnozo.Interlocution.entity.DialogButton;
import com.evnozo.Interlocution.entity.DialogInfo;
import com.evnozo.Interlocution.entity.InAppMessage;
import com.evnozo.Interlocution.entity.LiveEntity;
import com.evnozo.Interlocution.fragement.BaseHomeFragment;
import com.evnozo.Interlocution.service.MainActionService;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.ActivityManager2;
import com.evnozo.Interlocution.utils.BackPressHelper;
import com.evnozo.Interlocution.utils.ConfigLoader;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.NotificationUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.InAppNotifier;
import com.evnozo.analytics.EventTracker;
import com.evnozo.analytics.channel.ChannelHelper;
import com.evnozo.core.log.Logger2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle hooks drive analytics page timing and the background flag, while the API callbacks
 * below are plain fields. Because fields are initialized at construction, the callbacks exist
 * before onCreate passes them to the loaders.
 */
public class MainActionActivity extends BaseMainActivity {
    /**
     * Of these, only profileFragment and liveFragment are touched here: the config callback calls
     * onResume on each one that is non-null.
     */
    BaseHomeFragment mainFragment, consultFragment, liveFragment, profileFragment, divineFragment;
    private final String logTag = "mainAction";
    private Toast toast;
    private Timer timer;
    public static int sLaunchGeneration = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 101 makes cancelToast cancel the toast and timer held in the
        // fields.
        if (requestCode == 101) {
            cancelToast();
        }
    }

    /**
     * 撤销toast
     */
    public void cancelToast() {
        // Both fields must be set; if either is null, nothing is cancelled.
        if (toast != null && timer != null) {
            toast.cancel(); // 借用toast把刚刚的提示隐藏
            timer.cancel();
        }
    }

    private int requestCount = 0;
    /**
     * Becomes true only when MixPushService.enable succeeds, so a failed or thrown attempt is
     * retried on the next LOGINED event.
     */
    private boolean pushEnabled = false;
    /**
     * Set to true before each registration of the custom-notification observer, in onCreate and on
     * LOGINED, so the observer is added at most once per screen.
     */
    private boolean messageObserving = false;
    /**
     * Both observers are kept so that onDestroy can pass the same instances with false to
     * unregister them.
     */
    private Observer<StatusCode> statusObserver;
    private Observer<CustomNotification> notificationObserver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A later main screen in the same process registers its own observers.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        // notificationObserver stays null when NIM was not logged in at creation and no LOGINED
        // event arrived, so there is nothing to remove.
        if (notificationObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the share-for-a-coupon service; started from the screen, as a background start is refused
        startService(new Intent(this, MainActionService.class));
        // When a reset is pending, the marker is saved as "-1" before finishReset runs.
        if (PrefUtils.isResetPending()) {
            PrefUtils.saveResetMarker("-1");
            PrefUtils.finishReset();
        }
        Log.e(logTag, Locale.getDefault().getDisplayLanguage() + "-" + Locale.getDefault().getDisplayCountry());
        // Runs before the SDKs start; it only schedules a background task when the last cleanup is
        // older than five days.
        cleanupIfStale();
        initSdks();
        // Registered before loginNim below, so the LOGINED event from that login reaches the
        // observer.
        observeNimStatus(true);
        // A screen opened while NIM is already logged in (after a rotation, say) gets no LOGINED
        // event, so it observes the notifications at once.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            // The flag is set first, so the LOGINED handler will not register a second observer
            // later.
            messageObserving = true;
            observeCustomNotifications();
        }
        requestBirthdayNotices();
        MyApplication.getInstance().loginNim();
        // openLaunchUri sets the opened flag before opening the launch URI, so the URI is opened
        // at most once while that flag stays saved.
        if (shouldOpenLaunchUri()) {
            openLaunchUri();
        }
        new PrivacyDialog(this).show();
    }

    /**
     * register is passed on to observeOnlineStatus: true adds the observer and false removes it;
     * onCreate only ever passes true.
     */
    private void observeNimStatus(boolean register) {
        // Assigning the lambda to statusObserver inside the call keeps the exact registered
        // instance for removal in onDestroy.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver = status -> {
            switch (status) {
                case LOGINED: {
                    Log.e(logTag, "nim:LOGINED");
                    LiveEventBusUtils.postStringEvent("nim_logined", "nim_logined");
                    // A finishing screen skips registration. The flag is set before the call, so a
                    // registration that throws is only logged and is not tried again.
                    if (!isFinishing() && !messageObserving) {
                        try {
                            messageObserving = true;
                            observeCustomNotifications();
                        } catch (Exception e) {
                            Log.e(logTag, e.getMessage());
                        }
                    }

                    Logger2.log(logTag, "是否存在推送消息提醒的免打扰：" + NIMClient.getService(MixPushService.class).isPushNoDisturbConfigExist());

                    // Push is enabled only until one attempt succeeds; after that, later LOGINED
                    // events skip this block.
                    if (!pushEnabled) {
                        Logger2.log(logTag, "初始化推送");
                        InvocationFuture<Void> future = NIMClient.getService(MixPushService.class).enable(true);
                        future.setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                pushEnabled = true;
                                Logger2.log(logTag, "可以推送");
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger2.log(logTag, "不可以推送：" + code);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Logger2.log(logTag, "不可以推送：" + exception.getMessage());
                            }
                        });
                    }

                }
                break;
                case LOGINING:
                    Log.e(logTag, "正在登录");
                    break;
                case NET_BROKEN:
                    Log.e(logTag, "NET_BROKEN");
                    // This local toast shadows the toast field, so cancelToast never sees it;
                    // VdsAgent is given the shown toast for instrumentation.
                    Toast toast = Toast.makeText(this, "网络连接已断开", Toast.LENGTH_SHORT);
                    toast.show();
                	VdsAgent.showToast(toast);
                    break;
                // UNLOGIN, INVALID and KICKOUT are only logged here and cause no further action.
                case UNLOGIN:
                    Log.e(logTag, "未登录");
                    break;
                case INVALID:
                    Log.e(logTag, "nim:INVALID");
                    break;

                case KICKOUT:
                    Log.e(logTag, "被其他端的登录踢掉");
                    break;
            }
        }, register);
    }

    private void initSdks() {
        // Both requests report back asynchronously through updateCallback and configCallback.
        ApiClient.checkUpdate(false, updateCallback);
        ConfigLoader.load(configCallback);

        EventTracker.init(getApplicationContext());
        DatePickResult result = PrefUtils.getUserDate(getApplicationContext());
        // The stored user date gives the year, month, day and calendar type for the tracker's user
        // profile.
        EventTracker.setUserProfile(getApplicationContext(),
                result.getYear(),
                result.getMonth(),
                result.getDay(),
                result.getCalendarType(),
                PrefUtils.getUserTag(getApplicationContext()));
        String lastVersion = PrefUtils.getLastVersion(getApplicationContext());
        // An empty saved version is reported as -1. Otherwise Integer.valueOf parses it, and a
        // non-numeric value would throw NumberFormatException out of onCreate.
        EventTracker.setLastVersion(getApplicationContext(), TextUtils.isEmpty(lastVersion) ? -1 : Integer.valueOf(lastVersion));
        // exitApp sets this back to false.
        MyApplication.getInstance().setNotifyEnabled(true);
        new ActivityManager2(null).run();
        PushAgent.getInstance(this).onAppStart();
    }

    public boolean shouldOpenLaunchUri() {
        // True only when the channel supplies a non-empty launch URI and the opened flag has not
        // been saved.
        boolean flag = PrefUtils.isLaunchUriOpened(getApplicationContext());
        return !TextUtils.isEmpty(ChannelHelper.getLaunchUri(this)) && !flag;
    }

    public void openLaunchUri() {
        // The flag is saved before the link opens, so a failure inside openLink still does not
        // lead to a second attempt.
        PrefUtils.setLaunchUriOpened(getApplicationContext(), true);
        String launchUri = ChannelHelper.getLaunchUri(this);
        if (!TextUtils.isEmpty(launchUri)) {
            DensityUtils.openLink(this, launchUri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume; onUserLeaveHint sets it back to true.
        MyApplication.getInstance().setInBackground(false);

        // 统计友盟的onResume
        MobclickAgent.onResume(this);
        // Paired with onPageEnd in onPause under the same pageName, so each visible period counts
        // as one page view.
        MobclickAgent.onPageStart(pageName);

        // lastAlarmDay starts at -1, so the first onResume always sends alarm_back. After that
        // it is sent only when BirthDate's day differs from the last one seen.
        if (lastAlarmDay != BirthDate.today().getDay()) {
            lastAlarmDay = BirthDate.today().getDay();
            MobclickAgent.onEvent(getApplicationContext(), "alarm_back");
        }
    }

    /**
     * Per-instance, so a recreated screen starts from -1 and sends alarm_back again on its first
     * resume.
     */
    private int lastAlarmDay = -1;

    private void requestBirthdayNotices() {
        ApiClient.getActionPopup("birthday", new ApiCallback<ActionPopupResponse>() {

            @Override
            public void onSuccess(int code, ActionPopupResponse response) {
                // Stops on a finishing screen or a response without a popup, so nothing is shown
                // and the shown-popups map is not saved.
                if (isFinishing() || response == null || response.getPopup() == null) {
                    return;
                }
                ActionPopup popup = response.getPopup();
                // Maps a popup id to "" for show type 1, or to the last day-key on which it was
                // shown for type 2. A missing map starts out empty.
                HashMap<String, String> map = PrefUtils.getShownPopups();
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                // 0: every time, 1: once per popup id, 2: once per day
                switch (popup.getShowType()) {
                    case 0:
                        showActionDialog(popup);
                        break;
                    case 1:
                        if (!map.containsKey(String.valueOf(popup.getId()))) {
                            map.put(String.valueOf(popup.getId()), "");
                            showActionDialog(popup);
                        }
                        break;
                    case 2:
                        BirthDate birthDate = BirthDate.today();
                        // Unpadded year, month and day joined by hyphens. Only equality with the
                        // saved key matters, so changing this format makes every type-2 popup show
                        // once more.
                        String dateKey = birthDate.getYear() + "-" + birthDate.getMonth() + "-" + birthDate.getDay();
                        if (!dateKey.equals(map.get(String.valueOf(popup.getId())))) {
                            map.put(String.valueOf(popup.getId()), dateKey);
                            showActionDialog(popup);
                        }
                        break;
                }
                // Saved after every successful response, including types 0 and unknown types,
                // which leave the map unchanged.
                PrefUtils.saveShownPopups(map);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(ApiException exception) {
            }
        });
    }

    /**
     * Built once on first use and reused; later popups only replace the image, its size and its
     * click target.
     */
    private Dialog actionDialog;
    private ImageView actionImageView;

    private void showActionDialog(final ActionPopup popup) {
        if (popup == null) {
            return;
        }
        if (actionDialog == null) {
            // Translucent full-screen dialog with the background dimmed to 0.7; it cannot be
            // dismissed by touching outside, only by btn_next or the image.
            actionDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

            WindowManager.LayoutParams params = actionDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.7f;
            actionDialog.getWindow().setAttributes(params);
            actionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            actionDialog.setContentView(R.layout.dialog_main_action);
            actionDialog.setCanceledOnTouchOutside(false);


            actionImageView = actionDialog.findViewById(R.id.iv_img);
            actionDialog.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    actionDialog.dismiss();
                }
            });
        }

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) actionImageView.getLayoutParams();
        // Width is the screen width times the ratio, and height is that width divided by the
        // aspect ratio, both truncated. For example, 1080 × 0.8 = 864, and 864 / 0.75 = 1152. An
        // aspect ratio of 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE.
        imageParams.width = (int) (DensityUtils.getScreenWidth(this) * popup.getWidthRatio());
        imageParams.height = (int) (imageParams.width / popup.getAspectRatio());
        actionImageView.setLayoutParams(imageParams);
        // The load is tied to this activity's lifecycle; dontAnimate turns off the fade-in on the
        // reused view.
        Glide.with(this).load(popup.getImageUrl()).dontAnimate().into(actionImageView);

        // Replaced on every call so that a tap opens the current popup's URI rather than an
        // earlier one's.
        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                actionDialog.dismiss();
                DensityUtils.openLink(MainActionActivity.this, popup.getUri());
            }
        });
        // If the dialog is already visible, its content is updated in place instead of being shown
        // a second time.
        if (!actionDialog.isShowing()) {
            actionDialog.show();
        	VdsAgent.showDialog(actionDialog);
        }
    }


    /**
     * True from the config request's onStart until onSuccess or onError.
     */
    private boolean loadingConfig = false;

    /**
     * Called only when getDialogInfo is non-null. A button with null or empty text gets a null
     * label, and each listener ignores the clicked index and acts only when its button exists.
     */
    private void showPopupDialogs(AppConfig data) {
        DialogInfo info = data.getDialogInfo();
        final DialogButton button1 = info.getPositiveButton();
        final DialogButton button2 = info.getNegativeButton();
        DialogUtils.showDialog(this, info.getTitle(), info.getMessage(), (button1 != null && !StringUtils.isEmpty(button1.getText())) ? button1.getText() : null, new ActionSheet.DialogClickListener() {

            @Override
            public void onClick(int index) {
                if (button1 != null) {
                    MainActionActivity.this.handleButtonAction(button1.getAction());
                }
            }
        }, (button2 != null && !StringUtils.isEmpty(button2.getText())) ? button2.getText() : null, new ActionSheet.DialogClickListener() {

            @Override
            public void onClick(int index) {
                if (button2 != null) {
                    MainActionActivity.this.handleButtonAction(button2.getAction());
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd(pageName);
        // Ends the page timing begun in onResume, before the session pause is recorded.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ((MyApplication) getApplication()).setInBackground(true);

    }

    @Override
    public void onBackPressed() {
        // In test mode, a saved live room takes over back and opens that room. Outside test mode,
        // every back press clears the saved room first.
        if (MyApplication.getInstance().testMode) {
            if (getLiveRoomInfo() != null) {
                LiveRoomActivity.launch(this, getLiveRoomInfo());
                return;
            }
        } else {
            clearSession();
        }

        // The helper can consume the press, in which case neither the exit prompt nor the exit
        // runs.
        if (BackPressHelper.handleBackPressed(this)) {
            return;
        }
        // A first press, or one more than 2000 ms after the last, shows the prompt, restarts the
        // window and clears cached data. For example, presses at 0 and 1500 ms exit, while 0 and
        // 2500 ms prompt twice. Exactly 2000 ms exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            EventTracker.onExitPrompt(getApplicationContext());
            Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
        	VdsAgent.showToast(toast);
            lastBackPressTime = System.currentTimeMillis();
            // 清空数据
            MyApplication.getInstance().initCacheData();
            ApiClient.clearCache();
        } else {
            exitApp();
        }
    }

    String pageName = "MainFrameActivity";
    /**
     * Starts at 0, so the first back press always prompts.
     */
    private long lastBackPressTime = 0;
    public boolean nimReady = false;

    public LiveEntity getLiveRoomInfo() {
        return PrefUtils.getLiveRoom();
    }

    public void clearSession() {
        PrefUtils.clearLiveRoom();
    }

    /**
     * Clears cached data, broadcasts com.evnozo.exit to any listening receivers, and turns
     * notifications off before finishing this screen.
     */
    public void exitApp() {
        MyApplication.getInstance().initCacheData();
        new ActivityManager2(null).run();
        sendBroadcast(new Intent("com.evnozo.exit"));
        MyApplication.getInstance().setNotifyEnabled(false);
        finish();
    }

    private int unreadCount = 0;

    private ApiCallback<AppConfig> configCallback = new ApiCallback<AppConfig>() {

        @Override
        public void onStart() {
            loadingConfig = true;
        }

        @Override
        public void onError(ApiException exception) {
            loadingConfig = false;
        }

        @Override
        public void onSuccess(int statusCode, AppConfig data) {
            // Cleared first, so the flag resets whether or not the later steps fail.
            loadingConfig = false;
            MyApplication.getInstance().setCbList(data.getCbList());
            if (profileFragment != null) {
                profileFragment.onResume();
            }
            if (liveFragment != null) {
                liveFragment.onResume();
            }
            if (data.getDialogInfo() != null) {
                // An exception from the dialog is swallowed, so the settings below are still
                // saved.
                try {
                    showPopupDialogs(data);
                } catch (Exception e) {
                }
            }

            PrefUtils.saveConfigSettings(data.getSettings());
        }
    };

    private void cleanupIfStale() {
        long lastTime = PrefUtils.getLastCleanupTime(getApplicationContext());
        long curTime = System.currentTimeMillis();
        // 5天
        long keep = 5L * 24 * 3600 * 1000;
        if (curTime - lastTime <= keep) {
            return;
        }
        // The current time is passed in, so the task works with the same timestamp used for the
        // check.
        new CacheCleanupTask(curTime).execute();
    }

    private ApiCallback<UpdateInfo> updateCallback = new ApiCallback<UpdateInfo>() {
        @Override
        public void onSuccess(int statusCode, final UpdateInfo data) {
            // Skips a null reply, a day on which the update screen was already shown, and a
            // version no newer than the installed one. The date is saved only when prompting, so a
            // day without a newer version does not block a later check that day.
            if (data == null
                    || PrefUtils.getLastUpdateCheckDate(getApplicationContext()).equals(StringUtils.formatDate(new Date()))
                    || data.getVersionCode() <= ChannelHelper.getVersionCode(getApplicationContext())) {
                return;
            }
            PrefUtils.setLastUpdateCheckDate(getApplicationContext(), StringUtils.formatDate(new Date()));
            Intent intent = new Intent(MainActionActivity.this, AppUpdateActivity.class);
            // NO_HISTORY keeps the update screen out of the back stack once the user leaves it,
            // and EXCLUDE_FROM_RECENTS hides it from the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Bundle bundle = new Bundle();
            bundle.putString("updateChanges", data.getChanges());
            bundle.putString("updateUrl", data.getUrl());
            bundle.putStringArrayList("updatePackages", data.getPackages());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onError(ApiException exception) {
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Flattens the items of every cart group into one list, saves it, then broadcasts so that
     * listeners can reload the cart.
     */
    private ApiCallback cartCallback = new ApiCallback<CartResponse>() {
        @Override
        public void onSuccess(int statusCode, CartResponse data) {
            if (isFinishing() || data == null || data.getGroups() == null) {
                return;
            }
            ArrayList<CartItem> list = new ArrayList<CartItem>();
            for (CartGroup group : data.getGroups()) {
                list.addAll(group.getItems());
            }
            PrefUtils.saveCartItems(list);
            sendBroadcast(new Intent("com.octinn.shoppingcarupdate"));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(ApiException exception) {
        }
    };

    /**
     * 监听消息
     */
    public void observeCustomNotifications() {
        // The observer is stored in notificationObserver so that onDestroy can remove it; true
        // adds it.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification message) {

                // 如果不是官方的通知放弃处理
                if (!"test-sys-01".equals(message.getFromAccount())) {
                    return;
                }
                // The stored list is read before parsing. If it is not a valid JSON array, the
                // exception skips the save and the red dot, though the report below still runs.
                String notificationJson = PrefUtils.getNotifications();
                Log.e(logTag, "onEvent: " + message.getContent());
                try {
                    JSONObject notification = new JSONObject();
                    // Stored in seconds; for example, a message time of 5,500 ms becomes 5.
                    notification.put("add_time", message.getTime() / 1000L);

                    // With empty content, the stored entry has only add_time, yet it is still
                    // appended and still raises the red dot.
                    if (!TextUtils.isEmpty(message.getContent())) {
                        JSONObject json = new JSONObject(message.getContent());
                        notification.put("title", json.optString("title"));
                        // The payload's "msg" field is stored under the key "content".
                        notification.put("content", json.optString("msg"));
                        notification.put("uri", json.optString("uri"));

                        //处理androidpush
                        if (json.has("_androidpush")) {
                            JSONObject push = json.optJSONObject("_androidpush");
                            String title = push.optString("title");
                            String body = push.optString("body");
                            String uri = push.optString("uri");
                            NotificationUtils.showNotification(MainActionActivity.this, title, body, uri);
                        }

                        //appNoticeDialog
                        if (json.has("appNoticeDialog")) {
                            JSONObject validNotice = json.optJSONObject("appNoticeDialog");
                            InAppMessage inAppMessage = new InAppMessage();
                            inAppMessage.setIcon(validNotice.optString("icon"));
                            inAppMessage.setTitle(validNotice.optString("title"));
                            inAppMessage.setBody(validNotice.optString("body"));
                            inAppMessage.setTitleColor(validNotice.optString("titleColor"));
                            inAppMessage.setBodyColor(validNotice.optString("bodyColor"));
                            inAppMessage.setUri(validNotice.optString("uri"));
                            // optLong gives 0 when duration is missing.
                            inAppMessage.setDuration(validNotice.optLong("duration"));
                            InAppNotifier.getInstance().show(inAppMessage);
                        }

                        //interlocutionPush
                        if (json.has("interlocutionPush")) {
                            JSONObject interlocutionPush = json.optJSONObject("interlocutionPush");
                            //hasTicket
                            if (interlocutionPush.optInt("hasTicket") == 1) {
                                EventBus.getDefault().post(new ApiResponse("maintab_update_giftdot"));
                                sendBroadcast(new Intent("com.octinn.updateredbag"));
                            }
                            //beAnswered
                            if (interlocutionPush.optInt("beAnswered") == 1) {
                                PrefUtils.setBeAnswered(MainActionActivity.this, 1);
                                EventBus.getDefault().post(new ApiResponse("BE_ANSWERED"));
                            }
                        }

                        //appReddotPush
                        if (json.has("appReddotPush")) {
                            JSONObject appReddotPush = json.optJSONObject("appReddotPush");
                            //consultMeNum
                            if (appReddotPush.optInt("consultMeNum") > 0) {
                                MyApplication.getInstance().setNoticeCount(12, appReddotPush.optInt("consultMeNum"));
                                EventBus.getDefault().post(new ApiResponse("REDDOT_CONSULTME"));
                            }
                            //myConsultNum
                            if (appReddotPush.optInt("myConsultNum") > 0) {
                                MyApplication.getInstance().setNoticeCount(13, appReddotPush.optInt("myConsultNum"));
                                EventBus.getDefault().post(new ApiResponse("REDDOT_MYCONSULT"));
                            }

                        }

                    }
                    // The entry is appended to the end, so the stored list keeps arrival order.
                    JSONArray jsonArray = new JSONArray(notificationJson);
                    jsonArray.put(notification);
                    PrefUtils.saveNotifications(jsonArray.toString());
                    // Every handled official message sets notice count 13 to 1 and posts
                    // REDDOT_MYCONSULT, whatever its content.
                    MyApplication.getInstance().setNoticeCount(13, 1);
                    EventBus.getDefault().post(new ApiResponse("REDDOT_MYCONSULT"));
                } catch (Exception e) {

                }

                // Sits outside the try, so it runs for every official message, even when parsing
                // or saving failed.
                ApiClient.reportNotificationTime(message.getTime(), PrefUtils.getUserId(), null);

            }
        }, true);
    }

}
