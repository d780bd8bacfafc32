package com.evnozo.Interlocution.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;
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

    private static BackendServer server;
    final Context ctx = app();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void start(JSONObject data) {
        server = TestBackend.start(data);
    }

    /** The backend's records of a collection (read by reflection: the backend has its own org.json). */
    static JSONArray records(String name) {
        try {
            Object store = server.getClass().getField("store").get(server);
            synchronized (server) {
                return new JSONArray(store.getClass().getMethod("list", String.class).invoke(store, name).toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject record(String name, String key, Object value) {
        JSONArray list = records(name);
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(value).equals(list.optJSONObject(i).opt(key) + "")) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user uid of data. */
    static JSONObject user(JSONObject data, int uid) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optInt("uid") == uid) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** Signs in the seed user uid as the app stores a login. */
    static void signIn(int uid) {
        JSONObject user = record("users", "uid", uid);
        Account2 account = new Account2();
        account.setUid(uid);
        account.setToken(user.optString("token"));
        account.setPhone(user.optString("phone"));
        account.setLoggedIn(true);
        PrefUtils.saveAccount(app(), account);
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(app(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen from started last, opened. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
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
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The alert dialog shown last, once one with message shows. */
    static AlertDialog alert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    found[0] = (AlertDialog) shown.get(i);
                }
            }
            TextView body = found[0] == null ? null : found[0].findViewById(android.R.id.message);
            return found[0] != null && (message.isEmpty() || body != null && body.getText().toString().contains(message));
        });
        return found[0];
    }

    /** Picks a date in the date dialog shown last. */
    static void pickDate(int year, int month, int day) {
        AlertDialog dialog = alert("");
        DatePicker picker = (DatePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        picker.updateDate(year, month - 1, day);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the backend sent to phone last. */
    static String codeOf(String phone) {
        await(() -> record("auth_codes", "phone", phone) != null);
        return record("auth_codes", "phone", phone).optString("code");
    }

    /** WeChat answers a sign-in request with code, as it does: through WXEntryActivity. */
    static void weixinReplies(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "").putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 0, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
