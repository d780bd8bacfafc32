package com.evnozo.Interlocution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;



/** Helpers of the misc screens' tests. */
final class Misc {

    private Misc() {
    }

    static String texts(Activity activity) {
        return TestBackend.texts(activity.getWindow().getDecorView());
    }

    /** Signs in as the seed user 10001. */
    static void signIn() {
        TestBackend.signIn(10001, "main-user-token");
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
