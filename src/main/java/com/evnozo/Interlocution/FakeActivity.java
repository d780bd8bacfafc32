/*
 * Shows a screen whose picture is visible only when it is launched with "fromMain" set to true.
 * Its left button records an analytics event chosen by the "type" extra and then closes the screen
 * with a fade-out, while back presses are ignored.
 */
package com.evnozo.Interlocution;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class FakeActivity extends Activity {

    private ImageView picView;
    private int type = -1;
    /**
     * surpriseType defaults to 0 and is compared first. So type 0 logs "surprise", type 1 logs
     * "A_4page", and a missing extra (-1) logs nothing.
     */
    public static int surpriseType;
    public static int a4Type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fake);
        type = getIntent().getIntExtra("type", -1);
        picView = findViewById(R.id.pic);
        boolean showPic = getIntent().getBooleanExtra("fromMain", false);
        picView.setVisibility(showPic ? View.VISIBLE : View.GONE);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 假页面点错统计
                if (type == surpriseType)
                    MobclickAgent.onEvent(getApplicationContext(), "surprise", "NO");
                else if (type == a4Type)
                    MobclickAgent.onEvent(getApplicationContext(), "A_4page", "NO");

                finish();
                overridePendingTransition(0, R.anim.fade_out);
            }
        });
        Button rightButton = findViewById(R.id.rightButton);
    }

    /**
     * The override does not call super, so the back key leaves the screen open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
