package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;

import com.evnozo.Interlocution.utils.ActivityStackUtils;
import com.evnozo.Interlocution.utils.PrefUtils;

/**
 * Base of the login screens. Each keeps itself on the login stack, so the flow's end closes all
 * of them; fromStart (an extra) says the flow began at the app's start and goes on to the main screen.
 */
public class LoginStackHelpActivity extends BaseActivity {

    protected boolean fromStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        ActivityStackUtils.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackUtils.popActivity(this);
        super.onDestroy();
    }

    /** The login is done: the main screen when the flow began at the start, then the login screens close. */
    protected void onLoginFinished() {
        if (fromStart) {
            PrefUtils.recordEnterMain(getApplicationContext());
            Intent intent = new Intent(this, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        ActivityStackUtils.clearStack(this);
        finish();
    }
}
