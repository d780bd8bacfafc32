// Stand-in for the Umeng analytics SDK: statistics calls are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Each method here is empty, so nothing is recorded or sent, unlike Umeng's SDK.
 */
public class MobclickAgent {

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onProfileSignIn(String provider, String uid) {
    }
}
