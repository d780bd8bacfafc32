package com.evnozo.Interlocution.sns;

import android.app.Activity;
import android.content.Intent;

import com.evnozo.Interlocution.sns.callback.SnsCallback;
import com.evnozo.Interlocution.sns.callback.SnsResult;

/** Sign-in and photo sharing on one social network (see SnsClientFactory). */
public abstract class SnsHandler {

    public abstract boolean isAuthorized();

    public abstract void authorize(Activity activity, SnsCallback<SnsResult> callback);

    public abstract void sharePhoto(String text, String picPath, SnsCallback<SnsResult> callback);

    /** Forgets the signed-in session. */
    public void logout() {
    }

    /** Hands the network's sign-in screen result back to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
