/*
 * Offers a signed-out user two paths from one shared GuideForNewClickListener, which calls back
 * into onGuideClick, where the tapped view's id picks the path. The screen adds itself to
 * ActivityStackUtils in onCreate and pops itself in onDestroy, so its place on that stack matches
 * its lifetime.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evnozo.Interlocution.utils.ActivityStackUtils;
import com.evnozo.Interlocution.utils.PrefUtils;

/** The welcome screen of a signed-out user: log in (the flow then goes on to the main screen) or look around. */
public class GuideForNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_for_new_layout);
        ActivityStackUtils.addActivity(this);
        GuideForNewClickListener listener = new GuideForNewClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(listener);
        findViewById(R.id.btn_browse).setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        ActivityStackUtils.popActivity(this);
        super.onDestroy();
    }

    void onGuideClick(View v) {
        if (v.getId() == R.id.btn_login) {
            Intent intent = new Intent(this, LoginActivity.class);
            // fromStart marks the login as begun from here. This screen is not finished, so it
            // stays beneath the login.
            intent.putExtra("fromStart", true);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_browse) {
            // Records entry to the main screen before starting it. finish then removes the guide
            // so back does not return here.
            PrefUtils.recordEnterMain(getApplicationContext());
            startActivity(new Intent(this, MainFrameActivity.class));
            finish();
        }
    }
}
