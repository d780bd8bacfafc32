/*
 * Settings screen whose rows open the account, notification and feedback screens. The update row
 * asks ApiClient.checkUpdate for the latest release and compares its version code with the
 * installed one from ChannelHelper. Only a strictly higher code opens AppUpdateActivity, which
 * receives the changes, the download url and the package list.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.UpdateInfo;
import com.evnozo.analytics.channel.ChannelHelper;

/** Settings from the center tab: account, notifications, feedback and checking for a newer version. */
public class MySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        setContentView(R.layout.activity_my_setting);
        findViewById(R.id.setting_account).setOnClickListener(v -> startActivity(new Intent(this, AccountManagerActivity.class)));
        findViewById(R.id.setting_notify).setOnClickListener(v -> startActivity(new Intent(this, NotifySettingActivity.class)));
        findViewById(R.id.setting_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
        findViewById(R.id.setting_update).setOnClickListener(v -> checkUpdate());
    }

    private void checkUpdate() {
        ApiClient.checkUpdate(true, new ApiCallback<UpdateInfo>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, UpdateInfo data) {
                dismissLoading();
                // The reply can arrive after the screen is closing; nothing is shown then.
                if (isFinishing()) {
                    return;
                }
                // Equal codes count as up to date: a server code of 12 against an installed 12
                // shows the toast, while 13 against 12 opens the update screen. A null reply is
                // treated like no newer version.
                if (data == null || data.getVersionCode() <= ChannelHelper.getVersionCode(getApplicationContext())) {
                    showToast("已是最新版本");
                    return;
                }
                Intent intent = new Intent(MySettingActivity.this, AppUpdateActivity.class);
                intent.putExtra("updateChanges", data.getChanges());
                intent.putExtra("updateUrl", data.getUrl());
                // The package list travels as a string array list extra, so the update screen must
                // read it with getStringArrayListExtra under updatePackages.
                intent.putStringArrayListExtra("updatePackages", data.getPackages());
                startActivity(intent);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
}
