/*
 * Gives the app's action-bar screens shared behaviour: an up arrow that closes the screen, toast
 * helpers, one reusable loading dialog, lazy access to the photo picker, and parsing of a deep
 * link's query into JSON. The static showLoading, dismissLoading and routeParams are also called
 * by the fragment-activity base, so both bases behave alike. getTakePhoto must be called before
 * the picker is launched, because onActivityResult forwards results only to a picker that already
 * exists. Subclasses override the take callbacks to receive the outcome.
 */
package com.evnozo.Interlocution;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evnozo.Interlocution.api.ApiClient;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

import org.json.JSONObject;

/**
 * Base of the app's screens with an action bar: the up button, toasts, the loading dialog, the
 * photo picker's results and the parameters of the link that opened the screen.
 */
public class BaseActivity extends AppCompatActivity implements TakePhoto.TakeResultListener {

    /**
     * Kept between calls so showLoading updates the message of a dialog already on screen instead
     * of stacking a new one.
     */
    private ProgressDialog loadingDialog;
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home; it closes this screen
        // rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void toastMessage(String msg, int duration) {
        Toast.makeText(getApplicationContext(), msg, duration).show();
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showShortToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        loadingDialog = showLoading(this, loadingDialog, message);
    }

    public void dismissLoading() {
        dismissLoading(loadingDialog);
    }

    /** Shows the loading dialog of activity, made on first use; returns it. */
    static ProgressDialog showLoading(android.app.Activity activity, ProgressDialog dialog, String message) {
        // A finishing activity's window may be gone, and showing a dialog on it can fail, so the
        // dialog is returned untouched.
        if (activity.isFinishing()) {
            return dialog;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // Back dismisses the dialog, but a touch outside it does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(message);
        // show is skipped when the dialog is already showing, so repeated calls only change the
        // message.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    static void dismissLoading(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public boolean isLoggedIn() {
        return MyApplication.getInstance().isLoggedIn();
    }

    public boolean isNetworkAvailable() {
        return ApiClient.isNetworkAvailable(this);
    }

    /** Copies text to the clipboard. */
    public void clip(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast("已复制");
    }

    /**
     * The parameters of the link that opened this screen: the JSON of its "intent" query
     * parameter, with its "r" query parameter under "r"; null when no link opened it.
     */
    public JSONObject getRouteParams() {
        return routeParams(getIntent());
    }

    static JSONObject routeParams(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Opaque URIs such as a mailto: address do not support query lookups, so they yield null
        // just like a missing link.
        if (data == null || data.isOpaque()) {
            return null;
        }
        try {
            String json = data.getQueryParameter("intent");
            // Example: a query of intent={"id":5}&r=home gives {"id":5,"r":"home"}. With no intent
            // parameter the result is {"r":"home"}, and malformed JSON ends in the catch and
            // returns null.
            JSONObject params = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
            String route = data.getQueryParameter("r");
            if (route != null) {
                params.put("r", route);
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Created on first request, with this activity as both host and result listener.
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the picker only if getTakePhoto ran earlier; every request code still goes
        // on to the superclass.
        if (takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
