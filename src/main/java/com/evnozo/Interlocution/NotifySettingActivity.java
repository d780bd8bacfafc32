/*
 * Screen for the setting that keeps a notification pinned in the notification bar. Each time it is
 * created, it marks notifications as enabled on the application and then routes five views to one
 * click handler. Two rows open a guide page in WebBrowserActivity. The notify row, the back button
 * and the back key all open RemindSettingActivity and close this screen. The two buttons only show
 * a toast.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.utils.DensityUtils;

/**
 * 通知栏常驻设置
 */
public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {

    private Button closeButton;
    private Button openButton;
    private TextView contentText;
    private LinearLayout lockLayout;
    private LinearLayout notifyLayout;
    private LinearLayout remindLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notify_setting);
        // Runs on every creation, before the user touches either button.
        MyApplication.getInstance().setNotifyEnabled(true);
        initViews();
        bindListeners();
    }

    public void initViews() {
        setTitle("通知栏常驻设置");
        contentText = (TextView)findViewById(R.id.content);
        // Html.fromHtml renders the font tag, so "85%" appears in red before the rest of the
        // sentence.
        contentText.setText(Html.fromHtml("<font color = 'red'>85%</font>的用户开启了通知栏常驻"));
        closeButton = (Button)findViewById(R.id.bt_close_notify);
        openButton = (Button)findViewById(R.id.bt_open_notify);
        lockLayout =(LinearLayout)findViewById(R.id.ll_open_lock);
        notifyLayout = (LinearLayout)findViewById(R.id.ll_open_notify);
        remindLayout = (LinearLayout)findViewById(R.id.ll_open_remind);
    }

    public void bindListeners() {
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        lockLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The lock row and the remind row share one target; ids not listed here are ignored.
            case R.id.ll_open_lock:
            case R.id.ll_open_remind:
                openWebPage();
                break;
            case R.id.ll_open_notify:
                openRemindSettings();
                break;

            case R.id.bt_close_notify:
                // Only shows a message; this handler changes no setting.
                showToast("通知栏常驻 已关闭");
                break;

            case R.id.bt_open_notify:
                showToast("通知栏常驻 已开启");
                break;
        }
    }

    public void openWebPage() {
        Intent intent = new Intent();
        intent.setClass(this, WebBrowserActivity.class);
        intent.putExtra("url", DensityUtils.getNotifyGuideUrl());
        // FLAG_ACTIVITY_NO_USER_ACTION stops the launch from counting as a user action, so
        // onUserLeaveHint is not called for this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    public void openRemindSettings() {
        startActivity(new Intent(this, RemindSettingActivity.class));
        // Finishing here keeps this screen from reappearing when the user returns from
        // RemindSettingActivity.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity, and then RemindSettingActivity is started.
        super.onBackPressed();
        openRemindSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The code checks event.getKeyCode rather than the keyCode argument. It returns true so
        // that the default back-key handling is skipped after RemindSettingActivity is opened.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            openRemindSettings();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
