package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.WebBrowserActivity;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.QiniuUploadResp;
import com.evnozo.Interlocution.entity.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Screen sizes and units, the app's feature switches, formatters, links and event tracking. */
public class DensityUtils {

    /** Pixel size asked of the image host for avatars. */
    public static final int AVATAR_SIZE = 120;

    private static float density = 0f;

    // ---- screen ----

    /** Keeps the display density for conversions that get no Context. */
    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static void onConfigurationChanged(Context context) {
        init(context);
    }

    private static float density(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().density;
        }
        if (density == 0f) {
            init(MyApplication.getInstance());
        }
        return density;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * density(context) + 0.5f);
    }

    public static double px2dip(Context context, float px) {
        return px / density(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the whole display, system bars included. */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Full screen: status and navigation bars hidden until swiped in. */
    public static void setImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static int getEnterAnimation(Context context) {
        return R.anim.anim_right_in;
    }

    public static int getExitAnimation(Context context) {
        return R.anim.fade_out;
    }

    public static String getProcessName(Context context, int pid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    // ---- feature switches (values for a plain install from the app's own channel) ----

    /** Push goes through Umeng; Firebase is for builds sold outside China. */
    public static boolean useFirebase() {
        return false;
    }

    /** Live-room top-ups open RechargeActivity; the PayPal wallet is for builds outside China. */
    public static boolean useWallet() {
        return false;
    }

    /** Balances are shown in yuan; diamonds go with the PayPal wallet. */
    public static boolean isDiamondMode() {
        return false;
    }

    /** Only the game-center channel's build starts its SDK. */
    public static boolean isGameCenterChannel() {
        return false;
    }

    /** The live-room tab is one of the app's main screens, so it is shown. */
    public static boolean isBirthTabAllowed() {
        return true;
    }

    /** A debuggable build. */
    public static boolean isDebug() {
        return (MyApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** No feature is switched off in a plain install. */
    public static boolean isEnabled(int feature) {
        return true;
    }

    /** Remark names in live rooms are a working feature (RemarkNickHelper). */
    public static boolean isRemarkEnabled() {
        return true;
    }

    /** Runtime permissions exist from Android 6; before, only the legacy check can tell. */
    public static boolean useLegacyPermissionCheck() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** The plain icon set is used. */
    public static boolean isTriStyle() {
        return false;
    }

    /** The local profile has a nickname, a gender and a birthday. */
    public static boolean isProfileComplete() {
        UserInfo info = MyApplication.getInstance().getLocalUserProfile();
        return info != null && !TextUtils.isEmpty(info.getNickname())
                && (info.getGender() == 0 || info.getGender() == 1) && info.hasBirthday();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context != null ? context : MyApplication.getInstance())
                .areNotificationsEnabled();
    }

    /** The page that explains how to keep reminders coming. */
    public static String getNotifyGuideUrl() {
        return ApiClient.getBaseUrl() + "help/notify";
    }

    // ---- formatters ----

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** An amount with at most two decimals and no trailing zeros: 19.90 gives "19.9". */
    public static String formatPrice(double value) {
        return StringUtils.formatDecimal(value);
    }

    public static String formatNumber(double value) {
        return StringUtils.formatDecimal(value);
    }

    public static String formatDouble(double value) {
        return StringUtils.formatDecimal(value);
    }

    /** An image-host address asking for a square thumbnail of size pixels. */
    public static String resizeImageUrl(String url, int size) {
        if (TextUtils.isEmpty(url) || url.contains("?") || !url.startsWith("http")) {
            return url;
        }
        return url + "?imageView2/1/w/" + size + "/h/" + size;
    }

    // ---- links ----

    /** Web addresses open in the in-app browser; other schemes go to whatever handles them. */
    public static void openLink(Context context, String link) {
        openLink(-1, context, link);
    }

    /** As openLink(Context, String); from an Activity, for its result under requestCode (-1: none). */
    public static void openLink(int requestCode, Context context, String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent;
        if (link.startsWith("http://") || link.startsWith("https://")) {
            intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("url", link);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // nothing on the device handles this link
        }
    }

    // ---- events ----

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(appContext(context), eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(appContext(context), eventId, label);
    }

    /** An event with where it came from and what was done. */
    public static void onEvent(Context context, String eventId, String from, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("action", action);
        MobclickAgent.onEvent(appContext(context), eventId, map);
    }

    private static Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : MyApplication.getInstance();
    }

    // ---- RTC logs ----

    /**
     * Uploads the newest RTC log of the call on channel (files/ExampleApp/agora/CHANNEL_*) to the
     * image host. Without one the callback is told at once, with no upload.
     */
    public static void uploadAgoraLog(String channel, ApiCallback<QiniuUploadResp> callback) {
        Context context = MyApplication.getInstance();
        File newest = null;
        File[] files = new File(context.getFilesDir(), "ExampleApp/agora").listFiles();
        if (files != null && !TextUtils.isEmpty(channel)) {
            for (File file : files) {
                if (file.getName().startsWith(channel + "_")
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            callback.onStart();
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(0, null));
            return;
        }
        QiniuUploader.uploadImage(context, newest.getAbsolutePath(), "agora/" + newest.getName(), callback);
    }

    /** Leaving a live room uploads that room's RTC log. */
    public static void exitLiveRoom(String channel, ApiCallback<QiniuUploadResp> callback) {
        uploadAgoraLog(channel, callback);
    }
}
