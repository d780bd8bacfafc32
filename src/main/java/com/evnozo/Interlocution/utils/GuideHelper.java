package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evnozo.Interlocution.WebBrowserActivity;
import com.evnozo.Interlocution.api.LoginResponse;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.network.NetworkManager;

/** Steps of the login and onboarding flow. */
public class GuideHelper {

    /** Whether handleLogin stored the login (onComplete) or there was none to store (onSkip). */
    public interface GuideCallback {
        void onComplete();

        void onSkip();
    }

    /** Closes every screen of the app's task (after a logout). */
    public static void finishAll(Activity activity) {
        activity.finishAffinity();
    }

    /** Opens the page the server sends a user to (e.g. a locked account's) in place of the flow. */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WebBrowserActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Stores a login: the account with its token, and the server's profile when it is complete
     * (an incomplete one is filled in on this device next), and tells the screens that wait for
     * "com.octinn.login". No token: nothing is stored.
     */
    public static void handleLogin(Activity activity, LoginResponse response, GuideCallback callback) {
        if (TextUtils.isEmpty(response.getToken())) {
            callback.onSkip();
            return;
        }
        Account2 account = response.getAccount() != null ? response.getAccount() : new Account2();
        if (account.getUid() == 0) {
            account.setUid(response.getUser().getUid());
        }
        account.setToken(response.getToken());
        account.setLoggedIn(true);
        PrefUtils.saveAccount(activity, account);
        if (response.getProfile().isComplete()) {
            PrefUtils.saveUserInfo(activity, response.getProfile(), false);
        }
        PrefUtils.onLogin();
        NetworkManager.getInstance().refresh();
        activity.sendBroadcast(new Intent("com.octinn.login"));
        callback.onComplete();
    }

    /** Ends the onboarding: closes its kept screens and this one. */
    public static void close(Activity activity) {
        ActivityStackUtils.clearStack(activity);
        activity.finish();
    }
}
