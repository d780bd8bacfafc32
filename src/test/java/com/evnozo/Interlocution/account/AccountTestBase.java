/*
 * Shared helpers for the account tests, built around one static backend server and
 * Robolectric-built activities. start or signIn must run first, because record, bindings, codeOf
 * and offline all read whichever server was started last. Screens are opened with open or next and
 * driven through their views. Asynchronous results are waited for with await, which hands off to
 * TestBackend.await. Backend records come back by reflection as this side's JSONObject, so tests
 * can compare them directly with what the screens show.
 */
package com.evnozo.Interlocution.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.wxapi.WXEntryActivity;
import com.evnozo.backend.BackendServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers of the account tests: the backend's records, signing in, screens, dialogs and toasts. */
@RunWith(AppTestRunner.class)
public abstract class AccountTestBase {

    /**
     * One backend for the whole process. Each start replaces it, and record and offline always use
     * the latest one.
     */
    private static BackendServer server;
    final Context ctx = RuntimeEnvironment.getApplication();

    /** Starts the backend with data (null: the seed). */
    static void start(JSONObject data) {
        server = TestBackend.start(data == null ? TestBackend.seed() : data);
    }

    /** Starts the backend and signs in its user uid as a login does. */
    static void signIn(JSONObject data, int uid) {
        start(data);
        // Signs in with the token stored in the backend's own user record, so start must run
        // before the lookup.
        TestBackend.signIn(uid, record("users", "uid", uid).optString("token"));
    }

    /** Makes the backend unreachable (true), as a lost network does, or reachable again. */
    static void offline(boolean off) {
        // Port 1 on localhost is used as the unreachable address, so requests fail as on a lost
        // network. Passing false restores the current server's base URL.
        System.setProperty(ApiClient.BASE_URL_SETTING, off ? "http://localhost:1/" : server.baseUrl());
    }

    /** Opens type, losing the network before the backend answers its first requests: its next ones fail. */
    static <T extends Activity> T openThenGoOffline(Class<T> type) {
        // TestBackend.held runs the block with the backend holding its answers, so the switch to
        // offline happens before the first responses arrive. Those first requests still succeed,
        // while later ones go to the dead address.
        return TestBackend.held(() -> {
            T activity = open(type);
            offline(true);
            return activity;
        });
    }

    static JSONArray bindings(int uid) {
        return record("users", "uid", uid).optJSONArray("bindings");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A record of the backend's collection name (by reflection: the backend has its own org.json). */
    static JSONObject record(String name, String key, Object value) {
        try {
            // The field store and its method list are looked up by name. The result is turned into
            // text and parsed again, because the backend's JSON classes are not this side's.
            Object store = server.getClass().getField("store").get(server);
            // The listing is made while holding the server object's monitor.
            synchronized (server) {
                return find(new JSONArray(store.getClass().getMethod("list", String.class).invoke(store, name).toString()), key, value);
            }
        } catch (Exception e) {
            // Any reflection or parse failure is rethrown unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    static JSONObject user(JSONObject data, int uid) {
        // Searches the unstarted data, so tests can edit a user in the seed before start.
        return find(data.optJSONArray("users"), "uid", uid);
    }

    private static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.length(); i++) {
            // Both sides are compared as strings, so 20001 matches a uid stored as a number or as
            // text. A record without key gives "null" from opt, which only a value that prints as
            // "null" would match.
            if (String.valueOf(value).equals(String.valueOf(list.optJSONObject(i).opt(key)))) {
                return list.optJSONObject(i);
            }
        }
        // null when nothing matches; codeOf relies on this to poll until a record appears.
        return null;
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // extras come as key and value pairs. For example, "phone", PHONE, "areaCode", "86" puts
        // two string extras, and an unpaired last key is ignored.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that from started last, opened. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so calling next twice opens
        // two different started screens. The class to build comes from the intent's component.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns the class name relative to the package, such as ".WebBrowserActivity", or null
        // when nothing was started. The intent is consumed just as in next.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types into an InputCodeView (its see-through field). */
    static void typeCode(Activity activity, int id, String code) {
        ((EditText) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).setText(code);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void await(BooleanSupplier done) {
        TestBackend.await(done);
    }

    static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    /** The alert dialog shown last, once it holds message. */
    static AlertDialog alert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the newest shown dialog back and keeps the first AlertDialog still
            // showing. Once found[0] is set, later polls keep it and only recheck its message.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    found[0] = (AlertDialog) shown.get(i);
                }
            }
            TextView body = found[0] == null ? null : found[0].findViewById(android.R.id.message);
            // An empty message accepts any showing alert; pickDate and the avatar chooser use
            // this. Otherwise the dialog's message view must contain message.
            return found[0] != null && (message.isEmpty() || body != null && body.getText().toString().contains(message));
        });
        return found[0];
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the click's queued effects, such as dismissal, toasts and
        // started screens, so callers see them at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the date dialog shown last. */
    static void pickDate(int year, int month, int day) {
        AlertDialog dialog = alert("");
        ((DatePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).updateDate(year, month - 1, day);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The code the backend sent to phone last. */
    static String codeOf(String phone) {
        // Polls until an auth_codes record for phone exists, then reads its code. If several
        // records match, the first in the list is used.
        await(() -> record("auth_codes", "phone", phone) != null);
        return record("auth_codes", "phone", phone).optString("code");
    }

    /** WeChat answers a sign-in request with code, through WXEntryActivity. */
    static void weixinReplies(String code) {
        // The response carries only code. toBundle writes it into the bundle that becomes the
        // intent extras, and the other extras name the WeChat package, so WXEntryActivity handles
        // it as a reply from WeChat.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 0, "com.tencent.mm"))).setup();
    }
}
