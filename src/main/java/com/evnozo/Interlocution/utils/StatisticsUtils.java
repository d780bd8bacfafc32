/*
 * Passes each event id and label to MobclickAgent, using the application instance as the Context.
 */
package com.evnozo.Interlocution.utils;

import com.evnozo.Interlocution.MyApplication;
import com.umeng.analytics.MobclickAgent;

/** Events reported without a Context. */
public class StatisticsUtils {

    public static void onEvent(String eventId, String label) {
        MobclickAgent.onEvent(MyApplication.getInstance(), eventId, label);
    }
}
