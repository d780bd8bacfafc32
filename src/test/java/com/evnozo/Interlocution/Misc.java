package com.evnozo.Interlocution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the misc screens' tests. */
final class Misc {

    private Misc() {
    }

    static String texts(Activity activity) {
        return TestBackend.texts(activity.getWindow().getDecorView());
    }

    /** Signs in as the seed user 10001. */
    static void signIn() {
        Account2 account = new Account2();
        account.setUid(10001);
        account.setToken("main-user-token");
        account.setLoggedIn(true);
        PrefUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** Taps the view of id, then runs the main looper (ButterKnife takes one tap a loop pass). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row of the list under the older main screen's tab (tabb or tabc), checked to start type. */
    static Intent openRow(MainActivity main, int tab, int row, Class<?> type) {
        tap(main, tab);
        ((ListView) main.getSupportFragmentManager().getFragments().get(tab == R.id.tabb ? 1 : 2).getView())
                .performItemClick(null, row, row);
        return started(main, type);
    }

    /** The next activity started from activity, checked to be of type. */
    static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
