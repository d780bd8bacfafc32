package com.evnozo.Interlocution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Offers a newer version. Extras: updateChanges, what changed; updatePackages, the app stores to
 * update through, in order, the first installed one is used; updateUrl, the download address
 * opened when none is installed.
 */
public class AppUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        ((TextView) findViewById(R.id.tv_update_changes)).setText(getIntent().getStringExtra("updateChanges"));
        findViewById(R.id.tv_update_later).setOnClickListener(v -> finish());
        findViewById(R.id.tv_update_now).setOnClickListener(v -> {
            update();
            finish();
        });
    }

    private void update() {
        ArrayList<String> stores = getIntent().getStringArrayListExtra("updatePackages");
        if (stores != null) {
            for (String store : stores) {
                if (getPackageManager().getLaunchIntentForPackage(store) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    intent.setPackage(store);
                    startActivity(intent);
                    return;
                }
            }
        }
        String url = getIntent().getStringExtra("updateUrl");
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
