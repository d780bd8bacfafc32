package com.evnozo.Interlocution;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.evnozo.Interlocution.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

/** Base of the main tab host: login state, tab analytics and opening links. */
public class BaseMainActivity extends FragmentActivity {

    public boolean isLoggedIn() {
        return MyApplication.getInstance().isLoggedIn();
    }

    /** Counts a click on the tab named tab. */
    public void logTabClick(String tab) {
        DensityUtils.onEvent(this, "main_tab", tab);
    }

    /** Starts the analytics page page. */
    public void logPageView(String page) {
        MobclickAgent.onPageStart(page);
    }

    /** Counts any press on the bottom bar. */
    public void afterTabClick() {
        DensityUtils.onEvent(this, "main_tab_click");
    }

    public void openUrl(String url) {
        DensityUtils.openLink(this, url);
    }

    /** Runs the action of a server-given button: a link to open. */
    public void handleButtonAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            openUrl(action);
        }
    }
}
