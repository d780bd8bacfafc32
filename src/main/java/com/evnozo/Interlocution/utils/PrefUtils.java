/*
 * Keeps the account, profile, NIM credentials, live-room beauty settings, server config and many
 * screen flags in one private SharedPreferences file. Objects are stored as Gson JSON through
 * writeJson and read back through readJson, which turns a missing or unparseable value into null;
 * the entity getters then substitute empty objects. The account methods read the stored account
 * first and write the whole object back, and clearLogin removes the account together with the
 * profile and the NIM keys. Writes use apply, so they reach disk later, while reads in the same
 * process already see the new values.
 */
package com.evnozo.Interlocution.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.entity.DatePickResult;
import com.evnozo.Interlocution.entity.LiveEntity;
import com.evnozo.Interlocution.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's stored settings and state, in one SharedPreferences file. Entities are kept as JSON.
 * Methods without a Context use the application's.
 */
public class PrefUtils {

    /**
     * Every section's keys share this one file, so a key name must not be reused for a different
     * value.
     */
    private static final String FILE = "interlocution";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to the application instance, which lets the Context-less
        // static methods read the same file.
        Context ctx = context != null ? context : MyApplication.getInstance();
        return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(null);
    }

    /**
     * Returns null for an absent or empty value and for JSON Gson rejects, because its parse
     * errors are RuntimeExceptions. A corrupt entry therefore reads as missing instead of crashing
     * the caller.
     */
    private static <T> T readJson(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Gson writes a null value as the text "null", which readJson reads back as null.
     */
    private static void writeJson(Context context, String key, Object value) {
        prefs(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    // ---- account ----

    /** The stored account; an empty, signed-out one when none is stored. */
    public static Account2 getCurrentUser(Context context) {
        Account2 account = readJson(context, "account", Account2.class);
        // Callers never get null; a missing or unreadable account becomes a new Account2.
        return account != null ? account : new Account2();
    }

    /** Stores the account; one without a token (a profile refresh) keeps the stored sign-in. */
    public static void saveAccount(Context context, Account2 account) {
        if (account == null) {
            return;
        }
        // An account arriving without a token takes the stored token, login type and password
        // hash. For example, a profile refresh returning uid and name keeps the stored token.
        // Every other field, the signed-in flag included, comes from the passed account as it is.
        if (TextUtils.isEmpty(account.getToken())) {
            Account2 stored = getCurrentUser(context);
            account.setToken(stored.getToken());
            account.setLoginType(stored.getLoginType());
            account.setPasswordHash(stored.getPasswordHash());
        }
        writeJson(context, "account", account);
    }

    public static String getToken(Context context) {
        return getCurrentUser(context).getToken();
    }

    public static void saveToken(Context context, String token) {
        Account2 account = getCurrentUser(context);
        account.setToken(token);
        // A null or empty token marks the account signed out but keeps its other fields.
        account.setLoggedIn(!TextUtils.isEmpty(token));
        writeJson(context, "account", account);
    }

    /** Takes the uid of a signed-in user object from the server into the stored account. */
    public static void saveUser(Object user) {
        if (user == null) {
            return;
        }
        // Converting to a JSON tree lets any object with a "uid" field be used. Only a primitive
        // uid is taken, and it must read as an int: a non-numeric string makes getAsInt throw.
        JsonElement tree = GSON.toJsonTree(user);
        if (tree.isJsonObject()) {
            JsonObject json = tree.getAsJsonObject();
            if (json.has("uid") && json.get("uid").isJsonPrimitive()) {
                // Only the uid changes; the rest of the stored account is written back unchanged.
                Account2 account = getCurrentUser(null);
                account.setUid(json.get("uid").getAsInt());
                writeJson(null, "account", account);
            }
        }
    }

    public static boolean isLoggedIn(Context context) {
        return getCurrentUser(context).isLoggedIn();
    }

    /** The signed-in user's uid, or "-1" when signed out. */
    public static String getUserId() {
        Account2 account = getCurrentUser(null);
        // A signed-in account with uid 42 gives "42"; a signed-out one gives "-1" even when a uid
        // is stored.
        return account.isLoggedIn() ? String.valueOf(account.getUid()) : "-1";
    }

    /** Signs out: the account, the profile and the NIM login go; "com.octinn.login" tells the screens. */
    public static void clearLogin(Context context) {
        // "accid" and "token" are the NIM keys read by getNimAccid and getNimToken. The account's
        // own token lives inside the "account" JSON. All four keys go in one edit.
        prefs(context).edit().remove("account").remove("user_info").remove("accid").remove("token").apply();
        MyApplication.getInstance().sendBroadcast(new Intent("com.octinn.login"));
    }

    public static void onLogin() {
        prefs().edit().putLong("last_login_time", System.currentTimeMillis()).apply();
    }

    public static boolean isNewUserSaved(Context context) {
        // Only the key's presence counts, not its value.
        return prefs(context).contains("new_user_uid");
    }

    public static void setNewUser(Object uid, boolean isNew) {
        // String.valueOf turns a null uid into "null", which still counts as saved for
        // isNewUserSaved.
        prefs().edit().putString("new_user_uid", String.valueOf(uid)).putBoolean("new_user", isNew).apply();
    }

    // ---- profile ----

    /** The stored profile; an empty one when none is stored. */
    public static UserInfo getUserInfo(Context context) {
        UserInfo info = readJson(context, "user_info", UserInfo.class);
        return info != null ? info : new UserInfo();
    }

    /** Stores the profile; changed marks it as edited on this device. */
    public static void saveUserInfo(Context context, UserInfo info, boolean changed) {
        // The profile and its changed flag are written in two separate edits.
        writeJson(context, "user_info", info);
        prefs(context).edit().putBoolean("user_info_changed", changed).apply();
    }

    public static void saveSocialProfile(Context context, String name, String avatar) {
        prefs(context).edit().putString("social_name", name).putString("social_avatar", avatar).apply();
    }

    public static String getNickname() {
        return getUserInfo(null).getNickname();
    }

    /** The birthday of the stored profile; all fields 0 when it has none. */
    public static DatePickResult getUserDate(Context context) {
        UserInfo info = getUserInfo(context);
        if (!info.hasBirthday()) {
            return new DatePickResult();
        }
        UserInfo.Birthday b = info.getBirthday();
        return new DatePickResult(b.getYear(), b.getMonth(), b.getDay(), b.getCalendarType());
    }

    public static void saveUserTag(String tag) {
        prefs().edit().putString("user_tag", tag).apply();
    }

    public static String getUserTag(Context context) {
        return prefs(context).getString("user_tag", "");
    }

    public static void saveUserLabel(String label) {
        prefs().edit().putString("user_label", label).apply();
    }

    public static void markWeixinJumped() {
        prefs().edit().putBoolean("weixin_jumped", true).apply();
    }

    public static void recordEnterMain(Context context) {
        prefs(context).edit().putString("last_entry", "main").apply();
    }

    public static void recordEnterGuide(Context context) {
        prefs(context).edit().putString("last_entry", "guide").apply();
    }

    // ---- NIM ----

    public static String getNimAccid() {
        // "" when no NIM account is stored.
        return prefs().getString("accid", "");
    }

    public static void setNimAccid(String accid) {
        prefs().edit().putString("accid", accid).apply();
    }

    public static String getNimToken() {
        return prefs().getString("token", "");
    }

    public static void setNimToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    /** Removes the stored NIM account under key ("accid"). */
    public static void clearNimAccid(String key) {
        // Removes whatever key is passed, so only "accid" clears what setNimAccid wrote.
        prefs().edit().remove(key).apply();
    }

    /** Removes the stored NIM token under key ("token"). */
    public static void clearNimToken(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void setNimLogined(String uid, boolean logined) {
        // One flag per user; uid "42" uses the key "nim_logined_42".
        prefs().edit().putBoolean("nim_logined_" + uid, logined).apply();
    }

    // ---- live rooms ----

    public static boolean isBeautyOn() {
        // The beauty effect is off, and the getters below return their defaults, until
        // saveBeautySettings has run.
        return prefs().getBoolean("beauty_on", false);
    }

    /** 0 low, 1 middle, 2 high contrast. */
    public static int getBeautyStyle() {
        return prefs().getInt("beauty_style", 1);
    }

    public static float getLighteningLevel() {
        return prefs().getFloat("beauty_lightening", 0.7f);
    }

    public static float getSmoothnessLevel() {
        return prefs().getFloat("beauty_smoothness", 0.5f);
    }

    public static float getRednessLevel() {
        return prefs().getFloat("beauty_redness", 0.1f);
    }

    public static void saveBeautySettings(float lightening, float smoothness, float redness, int style, boolean on) {
        // One edit, so all five beauty values are stored together.
        prefs().edit()
                .putFloat("beauty_lightening", lightening)
                .putFloat("beauty_smoothness", smoothness)
                .putFloat("beauty_redness", redness)
                .putInt("beauty_style", style)
                .putBoolean("beauty_on", on)
                .apply();
    }

    public static boolean isFreeTipShown(String channel) {
        // One flag per channel, under "free_tip_" plus the channel.
        return prefs().getBoolean("free_tip_" + channel, false);
    }

    public static void setFreeTipShown(String channel) {
        prefs().edit().putBoolean("free_tip_" + channel, true).apply();
    }

    public static boolean isWelfareShown(Context context) {
        return prefs(context).getBoolean("welfare_shown", false);
    }

    public static void setWelfareShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("welfare_shown", shown).apply();
    }

    public static void setFreeMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("free_minutes", minutes).apply();
    }

    /** The saved live room, or null. */
    public static LiveEntity getLiveRoom() {
        // null when no room was saved, or when the saved JSON cannot be read.
        return readJson(null, "live_room", LiveEntity.class);
    }

    public static void clearLiveRoom() {
        prefs().edit().remove("live_room").apply();
    }

    public static void setLastUpdateNicknameTime(long time) {
        prefs().edit().putLong("last_update_nickname_time", time).apply();
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    // ---- settings from the server's config ----

    /** Keeps the config's settings; the getters below read single values from them. */
    public static void saveConfigSettings(Object settings) {
        // The whole settings object is stored as JSON and read again by each getConfigSetting
        // call.
        writeJson(null, "config_settings", settings);
    }

    static String getConfigSetting(String key) {
        JsonObject settings = readJson(null, "config_settings", JsonObject.class);
        // A missing key, or a value that is an object, array or JSON null, gives "". A number or
        // boolean comes back as its text: 1 gives "1" and true gives "true".
        if (settings == null || !settings.has(key) || !settings.get(key).isJsonPrimitive()) {
            return "";
        }
        return settings.get(key).getAsString();
    }

    /** "-1" when the server could not tell, "" before it said. */
    public static String getCountryCode() {
        return getConfigSetting("country_code");
    }

    /** "-1" blocks paying in live rooms. */
    public static String getBindState() {
        return getConfigSetting("bind_state");
    }

    public static boolean isChannelCheckEnabled() {
        return isTrue(getConfigSetting("channel_check"));
    }

    public static boolean isBirthTabEnabled() {
        return isTrue(getConfigSetting("birth_tab"));
    }

    private static boolean isTrue(String value) {
        // Only "1" and "true" in any letter case count; "0", "" and "yes" are false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    // ---- home and center tabs ----

    public static boolean isCenterDotRead() {
        return prefs().getBoolean("center_dot_read", false);
    }

    public static void setBirthDotVisible(Context context, boolean visible) {
        prefs(context).edit().putBoolean("birth_dot_visible", visible).apply();
    }

    public static int getLastCouponId() {
        return prefs().getInt("last_coupon_id", 0);
    }

    /** The newest coupon the user has seen: the "new coupon" dots wait for a newer one. */
    public static void setLastCouponId(int id) {
        prefs().edit().putInt("last_coupon_id", id).apply();
    }

    public static boolean isCouponShown() {
        return prefs().getBoolean("coupon_shown", false);
    }

    public static void markCouponShown() {
        prefs().edit().putBoolean("coupon_shown", true).apply();
    }

    public static boolean isCouponRequested() {
        return prefs().getBoolean("coupon_requested", false);
    }

    public static void markCouponRequested() {
        prefs().edit().putBoolean("coupon_requested", true).apply();
    }

    public static void resetCouponRequest() {
        prefs().edit().putBoolean("coupon_requested", false).apply();
    }

    public static void setTarotShareCouponReceived() {
        prefs().edit().putBoolean("tarot_share_coupon_received", true).apply();
    }

    public static int getMyAskCount(Context context) {
        return prefs(context).getInt("my_ask_count", 0);
    }

    public static void setMyAskCount(Context context, int count) {
        prefs(context).edit().putInt("my_ask_count", count).apply();
    }

    public static boolean isRemindOpen() {
        return prefs().getBoolean("remind_open", false);
    }

    /** Minutes after midnight of the daily reminder; -1 when none is set. */
    public static int getRemindMinutes() {
        return prefs().getInt("remind_minutes", -1);
    }

    public static Set<String> getReadIds(Context context) {
        // Both methods copy the set, because the set getStringSet returns must not be changed in
        // place, and a caller's later changes must not reach the stored one.
        return new HashSet<>(prefs(context).getStringSet("read_ids", new HashSet<String>()));
    }

    public static void saveReadIds(Context context, Set<String> ids) {
        prefs(context).edit().putStringSet("read_ids", new HashSet<>(ids)).apply();
    }

    public static String getSignTipClosedDate() {
        return prefs().getString("sign_tip_closed", "");
    }

    public static void setSignTipClosedDate(String date) {
        prefs().edit().putString("sign_tip_closed", date).apply();
    }

    public static String getNotifyTipClosedDate() {
        return prefs().getString("notify_tip_closed", "");
    }

    public static void setNotifyTipClosedDate(String date) {
        prefs().edit().putString("notify_tip_closed", date).apply();
    }

    // ---- messages ----

    public static int getForumNoticeCount(Context context) {
        return prefs(context).getInt("forum_notice_count", 0);
    }

    public static void setForumNoticeCount(Context context, int count) {
        prefs(context).edit().putInt("forum_notice_count", count).apply();
    }

    /** The stored forum notices, a JSON array. */
    public static String getForumNotices() {
        // Defaults to "[]" so callers can parse an empty array before anything is stored.
        return prefs().getString("forum_notices", "[]");
    }

    /** The key of the signed-in user's forum info. */
    public static String getForumInfoKey() {
        // A user with uid 42 gets "forum_info_42"; all signed-out sessions share "forum_info_-1".
        return "forum_info_" + getUserId();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static boolean hasConsultMessage(Context context) {
        return prefs(context).getBoolean("consult_message", false);
    }

    public static void setLastMessage(String message) {
        prefs().edit().putString("last_message", message).apply();
    }

    /** The stored system notifications, a JSON array. */
    public static String getNotifications() {
        return prefs().getString("notifications", "[]");
    }

    public static void saveNotifications(String json) {
        prefs().edit().putString("notifications", json).apply();
    }

    public static void setBeAnswered(Context context, int value) {
        prefs(context).edit().putInt("be_answered", value).apply();
    }

    // ---- start-up ----

    /** True on the first call after installing. */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        // Reads the flag and then sets it, so only the first call after install returns true and
        // later calls return false.
        boolean first = !prefs.getBoolean("launched", false);
        if (first) {
            prefs.edit().putBoolean("launched", true).apply();
        }
        return first;
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean("privacy_agreed", false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        prefs().edit().putBoolean("privacy_agreed", agreed).apply();
    }

    public static boolean isResetPending() {
        return prefs().getBoolean("reset_pending", false);
    }

    public static void saveResetMarker(String marker) {
        prefs().edit().putString("reset_marker", marker).apply();
    }

    public static void finishReset() {
        prefs().edit().putBoolean("reset_pending", false).apply();
    }

    public static String getLastVersion(Context context) {
        return prefs(context).getString("last_version", "");
    }

    public static boolean isLaunchUriOpened(Context context) {
        return prefs(context).getBoolean("launch_uri_opened", false);
    }

    public static void setLaunchUriOpened(Context context, boolean opened) {
        prefs(context).edit().putBoolean("launch_uri_opened", opened).apply();
    }

    /** Popup id to the day it was last shown ("" for show-once popups). */
    public static HashMap<String, String> getShownPopups() {
        // No stored value gives a new empty map; the TypeToken keeps the map's String to String
        // type for Gson.
        String json = prefs().getString("shown_popups", null);
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        return GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static void saveShownPopups(HashMap<String, String> popups) {
        writeJson(null, "shown_popups", popups);
    }

    public static long getLastCleanupTime(Context context) {
        return prefs(context).getLong("last_cleanup_time", 0L);
    }

    public static String getLastUpdateCheckDate(Context context) {
        return prefs(context).getString("last_update_check", "");
    }

    public static void setLastUpdateCheckDate(Context context, String date) {
        prefs(context).edit().putString("last_update_check", date).apply();
    }

    public static void saveCartItems(List<?> items) {
        writeJson(null, "cart_items", items);
    }

    public static void setLastBackgroundTime(Context context, long time) {
        prefs(context).edit().putLong("last_background_time", time).apply();
    }

    // ---- account and settings ----

    /** The daily reminder: on or off, at minutes after midnight. */
    public static void setRemind(boolean open, int minutes) {
        // Both values go in one edit; getRemindMinutes returns -1 until this has run.
        prefs().edit().putBoolean("remind_open", open).putInt("remind_minutes", minutes).apply();
    }

    // ---- start and main screens ----

    public static void setLastCleanupTime(Context context, long time) {
        prefs(context).edit().putLong("last_cleanup_time", time).apply();
    }

    // ---- live rooms ----

    /** The open live room, to come back to (getLiveRoom). */
    public static void saveLiveRoom(LiveEntity room) {
        // Saving null stores "null", which getLiveRoom reads back as null.
        writeJson(null, "live_room", room);
    }
}
