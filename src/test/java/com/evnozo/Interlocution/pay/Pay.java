package com.evnozo.Interlocution.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Test support for the pay area: sign-in, finding and clicking what is on screen, results. */
final class Pay {

    static void signIn(int uid, String token) {
        Account2 account = new Account2();
        account.setUid(uid);
        account.setToken(token);
        account.setLoggedIn(true);
        PrefUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** As if the user went to another app (to pay) and came back. */
    static void leaveAndReturn(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The visible view under root showing text (a TextView, or the shown dialog's), or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until text shows under root, or in a shown dialog when root is null. */
    static TextView await(View root, String text) {
        TextView[] found = new TextView[1];
        try {
            TestBackend.await(() -> (found[0] = root != null ? find(root, text) : find(dialog(), text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in: " + texts(root != null ? root : dialog()));
        }
        return found[0];
    }

    /** Clicks the view showing text, or the nearest parent that takes clicks. */
    static void click(View root, String text) {
        View view = await(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestBackend.await(() -> true);
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Waits for the next screen caller starts for a result. */
    static IntentForResult awaitStarted(Activity caller) {
        TestBackend.await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Hands callee's result (it has finished) back to caller, which started it as started. */
    static void relay(Activity caller, IntentForResult started, Activity callee) {
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        TestBackend.await(() -> true);
    }

    /** The pay sheet's answer to its caller: payResult, once it has finished. */
    static boolean payResult(Activity sheet) {
        TestBackend.await(sheet::isFinishing);
        return shadowOf(sheet).getResultIntent().getBooleanExtra("payResult", false);
    }

    /** As the payment provider would: tells the backend that order orderId was paid outside the app. */
    static void notifyPaid(String orderId) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(ApiClient.getBaseUrl() + "pay/notify").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("order_id", orderId).toString().getBytes("UTF-8"));
        }
        http.getResponseCode();
        http.disconnect();
    }
}
