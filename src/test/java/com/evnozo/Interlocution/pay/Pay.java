/*
 * Shared helpers for the pay tests. They sign in a test user, open activities through Robolectric,
 * and remember each activity's controller so it can later be paused and resumed. They also search
 * visible view trees for text, and wait on the test backend for text, dialogs, started activities
 * and results. A typical test opens a screen, awaits and clicks text, then picks up what the
 * screen started with awaitStarted or weixinLink. It runs that callee and hands the result back
 * with relay or payFromWallet. notifyPaid posts to the app's API base URL as a payment notice, so
 * the order counts as paid when a screen checks it on return.
 */
package com.evnozo.Interlocution.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.WalletPayActivity;
import com.evnozo.Interlocution.api.ApiClient;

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

/** Test support for the pay area: sign-in, screens, what they show, their results. */
final class Pay {

    /**
     * Holds the controller of every activity opened through open, keyed by the activity itself.
     * leaveAndReturn looks activities up here, so it works only on activities that open built.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    static void signIn() {
        // User 9300 is the uid that the seeded orders in the pay tests belong to.
        TestBackend.signIn(9300, "pay-user-token");
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, intent(type));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the returned activity is already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    static void leaveAndReturn(Activity activity) {
        // Pausing and then resuming imitates the user leaving the screen and coming back. An
        // activity not opened through open has no entry, and get returns null here.
        CONTROLLERS.get(activity).pause().resume();
    }

    static boolean is(Class<?> type, Intent intent) {
        // Compares class names only, so the intent must name an explicit component, or
        // getComponent returns null.
        return type.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first visible TextView containing text. A view that is
     * not VISIBLE hides its whole subtree, and containment means "¥9.9" also matches "¥9.90".
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for text on screen (null: in the shown dialog). */
    static TextView await(Activity screen, String text) {
        // One-element array so the polling lambda can hand its match out.
        TextView[] found = new TextView[1];
        // With screen null the search runs in the latest shown dialog. dialog() gives a blank view
        // when none shows, so the wait keeps polling instead of failing.
        TestBackend.await(() -> (found[0] = find(screen != null ? screen.getWindow().getDecorView() : dialog(), text)) != null);
        return found[0];
    }

    static void click(Activity screen, String text) {
        View view = await(screen, text);
        // Climbs from the matched text to the nearest ancestor that has a click listener, since a
        // listener may sit on a row or container rather than on the text itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestBackend.await(() -> true);
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fallback is a fresh view with no children, on which find and findViewById find
        // nothing.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    static IntentForResult awaitStarted(Activity caller) {
        // Peeking leaves the entry queued. The get call below then removes it, so the next call
        // sees the following start.
        TestBackend.await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Pays value from the wallet (balance ¥50) on the WalletPayActivity that caller started, and hands its result back. */
    static void payFromWallet(Activity caller, double value) {
        IntentForResult started = awaitStarted(caller);
        // The caller must start the wallet screen with request code 3 and the amount in the
        // payValue extra.
        assertEquals(3, started.requestCode);
        assertEquals(value, started.intent.getDoubleExtra("payValue", 0), 0.001);
        WalletPayActivity wallet = open(WalletPayActivity.class, started.intent);
        await(wallet, "钱包余额：¥50.00");
        wallet.findViewById(R.id.btn_confirm).performClick();
        await(wallet, "支付成功");
        wallet.findViewById(R.id.btn_ok).performClick();
        // Hands the wallet screen's result code and intent to the caller's onActivityResult.
        relay(caller, started, wallet);
    }

    static void relay(Activity caller, IntentForResult started, Activity callee) {
        // Delivers the result as an answer to the original started intent. The callee's result
        // code and intent are read from its shadow, whatever the callee set before finishing.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        TestBackend.await(() -> true);
    }

    static boolean payResult(Activity screen) {
        // Waits until the screen finishes, then reads the payResult extra, which is false when the
        // extra is absent.
        TestBackend.await(screen::isFinishing);
        return shadowOf(screen).getResultIntent().getBooleanExtra("payResult", false);
    }

    /** The weixin: link a WeChat payment opened. */
    static String weixinLink(Activity screen) {
        String[] link = new String[1];
        TestBackend.await(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Each poll takes one started activity off the queue, so started activities without a
            // data URI are consumed and skipped. The first one that has data gives the link.
            return (link[0] = next == null ? null : next.getDataString()) != null;
        });
        return link[0];
    }

    /** As the payment provider would: the order of weixinLink was paid. */
    static void notifyPaid(String weixinLink) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(ApiClient.getBaseUrl() + "pay/notify").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The order id is everything after the first "=wx": a link ending in "=wx7001" gives
            // "7001", and the body becomes {"order_id":"7001"}.
            String orderId = weixinLink.substring(weixinLink.indexOf("=wx") + 3);
            out.write(new JSONObject().put("order_id", orderId).toString().getBytes("UTF-8"));
        }
        // getResponseCode sends the request and blocks until the reply arrives; the reply itself
        // is not checked.
        http.getResponseCode();
        http.disconnect();
    }
}
