package com.evnozo.Interlocution;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.rtm.RtmManager;
import com.evnozo.backend.BackendServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import butterknife.internal.DebouncingOnClickListener;

import io.agora.rtm.RtmHub;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Test helper: the backend replacement on this machine, and waiting for its answers. */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /** The data file the backend replacement ships with, as JSON. */
    public static JSONObject seed() {
        try {
            return new JSONObject(BackendServer.readData(BackendServer.DEFAULT_DATA));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the backend replacement (once), loads data into it and points ApiClient at it. Also
     * re-arms ButterKnife's click debounce, whose re-enabling task dies with the last test's looper.
     */
    public static BackendServer start(JSONObject data) {
        try {
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
            if (server == null) {
                server = BackendServer.start(0, data.toString());
            } else {
                server.reset(data.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ApiClient.BASE_URL_SETTING, server.baseUrl());
        return server;
    }

    /** Runs action while the backend replacement holds its answers (each waits for its lock); they go out after. */
    public static <T> T held(Supplier<T> action) {
        synchronized (server) {
            return action.get();
        }
    }

    /** RTM as in a new process: the RTM server and the app's RTM singleton start empty. */
    public static void resetRtm() {
        try {
            RtmHub.reset();
            Field rtm = RtmManager.class.getDeclaredField("mrtm");
            rtm.setAccessible(true);
            rtm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in user uid with token, as a login stores the account. */
    public static void signIn(int uid, String token) {
        Account2 account = new Account2();
        account.setUid(uid);
        account.setToken(token);
        account.setLoggedIn(true);
        PrefUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the clock on until the app's NIM client is logged in (its login waits 3 s). */
    public static void awaitImLogin() {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return NIMClient.getStatus() == StatusCode.LOGINED;
        });
    }

    /** The visible texts under view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
