package com.evnozo.Interlocution;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * Base of the screens that draw their own title bar: the title goes to the layout's tv_title;
 * toasts, the loading dialog and the parameters of the link that opened the screen.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View titleView = findViewById(R.id.tv_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        loadingDialog = BaseActivity.showLoading(this, loadingDialog, message);
    }

    public void dismissLoading() {
        BaseActivity.dismissLoading(loadingDialog);
    }

    public boolean isLoggedIn() {
        return MyApplication.getInstance().isLoggedIn();
    }

    public JSONObject getRouteParams() {
        return BaseActivity.routeParams(getIntent());
    }
}
