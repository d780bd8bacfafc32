/*
 * create picks a handler by network type and returns a new one on each call: WeiboHandler for
 * Weibo and UnavailableHandler for every other type. WeiboHandler runs sign-in through the Weibo
 * SDK's SsoHandler, which needs the calling activity to pass its onActivityResult on so the SDK
 * can finish. It also keeps a loggedOut flag that hides the stored token after logout. Both
 * handlers report an error when asked to share.
 */
package com.evnozo.Interlocution.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evnozo.Interlocution.entity.BirthBinding;
import com.evnozo.Interlocution.sns.callback.SnsCallback;
import com.evnozo.Interlocution.sns.callback.SnsResult;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/** Makes the SnsHandler of a network type (BirthBinding.TYPE_*): Weibo through its SDK; others have none. */
public class SnsClientFactory {

    static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    static final String WEIBO_REDIRECT_URL = "http://redirect.example";

    public static SnsHandler create(Context context, int type) {
        if (type == BirthBinding.TYPE_WEIBO) {
            // The application context is kept so the handler does not hold on to the calling
            // activity.
            return new WeiboHandler(context.getApplicationContext());
        }
        return new UnavailableHandler();
    }

    /** Weibo: sign-in through the Weibo app (SSO); sharing needs its share screen, which is not set up. */
    static class WeiboHandler extends SnsHandler {
        private final Context context;
        private SsoHandler ssoHandler;
        /**
         * Set by logout and cleared by a successful sign-in. While it is set, isAuthorized is
         * false even if the SDK still keeps a valid token, because logout does not remove that
         * token. The flag belongs to this instance, so a handler from a new create call starts
         * with it unset.
         */
        private boolean loggedOut;

        WeiboHandler(Context context) {
            this.context = context;
        }

        @Override
        public boolean isAuthorized() {
            return !loggedOut && AccessTokenKeeper.readAccessToken(context).isSessionValid();
        }

        @Override
        public void authorize(Activity activity, final SnsCallback<SnsResult> callback) {
            callback.onStart();
            // The SDK is installed with the app key and redirect URL on each sign-in, before
            // SsoHandler is made; the last argument is the scope.
            WbSdk.install(activity, new AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, "all"));
            ssoHandler = new SsoHandler(activity);
            ssoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken token) {
                    loggedOut = false;
                    // The uid and token from the SDK are returned as an SnsResult.
                    callback.onSuccess(new SnsResult(token.getUid(), token.getToken()));
                }

                @Override
                public void cancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailure(WbConnectErrorMessage error) {
                    callback.onError(new SnsException(error.getErrorMessage()));
                }
            });
        }

        @Override
        public void sharePhoto(String text, String picPath, SnsCallback<SnsResult> callback) {
            callback.onStart();
            // Sharing fails straight after onStart, so callers still see the start-then-result
            // order of a real call.
            callback.onError(new SnsException("暂不支持分享到微博"));
        }

        @Override
        public void logout() {
            loggedOut = true;
            ssoHandler = null;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results that arrive with no sign-in under way, or after logout, are ignored.
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /** A network the app has no SDK for: sign-in and sharing fail. */
    static class UnavailableHandler extends SnsHandler {

        @Override
        public boolean isAuthorized() {
            return false;
        }

        @Override
        public void authorize(Activity activity, SnsCallback<SnsResult> callback) {
            // Both calls report onStart before the error, in the same order a working handler
            // uses.
            callback.onStart();
            callback.onError(new SnsException("暂不支持该平台"));
        }

        @Override
        public void sharePhoto(String text, String picPath, SnsCallback<SnsResult> callback) {
            callback.onStart();
            callback.onError(new SnsException("暂不支持该平台"));
        }
    }
}
