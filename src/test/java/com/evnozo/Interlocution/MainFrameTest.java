/*
 * Each test starts from the seed data on the test backend with the privacy terms agreed, then
 * builds MainFrameActivity. It drives the screen with clicks, EventBus and LiveEventBusUtils
 * posts, and ActivityController lifecycle calls. data is kept in a field so a test can change it
 * and call TestBackend.start again, as the coupon and update tests do. Results that arrive
 * asynchronously are waited for with TestBackend.await, and where the point is that nothing
 * changes, the wait is a fixed 1.5 or 3 second window.
 */
package com.evnozo.Interlocution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainFrameTest {

    /**
     * The tests that change it pass it to TestBackend.start again before the screen reloads.
     */
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        data = TestBackend.seed();
        TestBackend.start(data);
        PrefUtils.setPrivacyAgreed(true);
    }

    /**
     * setup() takes the activity to resumed and visible; the controller is not returned, so tests
     * that need lifecycle calls build their own.
     */
    private static MainFrameActivity open(Intent intent) {
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void launchExtrasPickTheTabAndTheBarSwitchesTabs() {
        // The "position" extra of 3 selects the profile tab at launch, as the two hidden checks
        // show.
        MainFrameActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MainFrameActivity.class).putExtra("position", 3));
        assertTrue(activity.mainFragment.isHidden());
        assertFalse(activity.profileFragment.isHidden());

        activity.findViewById(R.id.bottom_divine_layout).performClick();
        // Idled so any work the click queued on the main looper runs before the hidden flags are
        // read.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.divineFragment.isHidden());
        assertTrue(activity.profileFragment.isHidden());
    }

    @Test
    public void redDotsFollowTheEventsExceptOnTheirOwnTab() {
        MainFrameActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MainFrameActivity.class));
        View giftDot = activity.findViewById(R.id.bottom_gift_dot);
        View centerDot = activity.findViewById(R.id.bottom_center_dot);

        // Both dots are read right after posting, without idling the looper, so the subscriber
        // must handle these events on the posting thread.
        EventBus.getDefault().post(new ApiResponse("REDDOT_MYCONSULT"));
        EventBus.getDefault().post(new ApiResponse("BE_ANSWERED"));
        assertEquals(View.VISIBLE, giftDot.getVisibility());
        assertEquals(View.VISIBLE, centerDot.getVisibility());

        // "main_gift" opens the gift tab, which clears its dot; a new message keeps it hidden there
        EventBus.getDefault().post(new ApiResponse("main_gift"));
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.consultFragment.isHidden());
        activity.findViewById(R.id.bottom_gift_layout).performClick();
        shadowOf(activity.getMainLooper()).idle();
        EventBus.getDefault().post(new ApiResponse("REDDOT_MYCONSULT"));
        assertEquals(View.GONE, giftDot.getVisibility());
    }

    // turned, or rebuilt as the audit ends while the first answers are on their way: one set of
    // tabs, and the answers reaching the old tabs are dropped
    @Test
    public void aTurnedOrRebuiltMainScreenHoldsOneSetOfTabs() {
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        // The child count after the first setup is the reference both later checks use.
        int tabs = ((ViewGroup) controller.get().findViewById(R.id.container_layout)).getChildCount();
        MainFrameActivity turned = controller.recreate().get();
        ViewGroup container = turned.findViewById(R.id.container_layout);
        assertEquals(tabs, container.getChildCount());
        // The finally posts null under the same key so the value does not carry over into later
        // tests.
        LiveEventBusUtils.postStringEvent("autidting_overed", "autidting_overed");
        try {
            // The condition turns true only after 1500 ms, so the window is long enough for late
            // answers to reach the old tabs.
            long until = System.currentTimeMillis() + 1500;
            TestBackend.await(() -> System.currentTimeMillis() > until);
            assertEquals(tabs, container.getChildCount());
            assertFalse(turned.mainFragment.isHidden());
        } finally {
            LiveEventBusUtils.postStringEvent("autidting_overed", null);
        }
    }

    // the coupon dots (我的 tab, coupon entry) show until the newest coupon is seen, then wait for a newer one
    @Test
    public void couponDotsClearOnceTheCouponsAreOpened() throws Exception {
        Misc.signIn();
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity activity = controller.get();
        View centerDot = activity.findViewById(R.id.bottom_center_dot);
        // The dot is set from a backend answer, so it is waited for rather than read at once.
        TestBackend.await(() -> centerDot.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.bottom_center_layout).performClick();
        TextView coupon = activity.findViewById(R.id.v_coupon);
        // An empty v_coupon text marks unseen coupons; opening the coupons screen must bring back
        // its label.
        TestBackend.await(() -> coupon.getText().length() == 0);
        activity.findViewById(R.id.ll_coupon).performClick();
        assertEquals(TaskCouponsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("来抢免费提问券", coupon.getText().toString());

        activity.findViewById(R.id.bottom_divine_layout).performClick();
        // pause and resume make the screen check again; with the newest coupon seen, the dot must
        // stay GONE through the 1.5 s window.
        controller.pause().resume();
        long until = System.currentTimeMillis() + 1500;
        TestBackend.await(() -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, centerDot.getVisibility());
        // The "?" placeholder proves the label was rewritten by the next tab visit, not left over
        // from before.
        coupon.setText("?");
        activity.findViewById(R.id.bottom_center_layout).performClick();
        TestBackend.await(() -> !coupon.getText().toString().equals("?"));
        assertEquals("来抢免费提问券", coupon.getText().toString());
        activity.findViewById(R.id.bottom_divine_layout).performClick();

        // The added coupon (id 5003, user 10001) counts as newer, so after the backend restarts
        // and the screen resumes, both the dot and the empty label come back.
        data.getJSONArray("coupons").put(new JSONObject().put("id", 5003).put("uid", 10001).put("title", "新券").put("amount", 100));
        TestBackend.start(data);
        controller.pause().resume();
        TestBackend.await(() -> centerDot.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.bottom_center_layout).performClick();
        TestBackend.await(() -> coupon.getText().length() == 0);
    }

    @Test
    public void updateIsOfferedOnceADayAndBackTwiceExits() throws Exception {
        // Version 99 is expected to exceed the installed version code, so the first launch must
        // open AppUpdateActivity.
        data.getJSONObject("app_update").put("version_code", 99);
        TestBackend.start(data);
        MainFrameActivity first = open(new Intent(RuntimeEnvironment.getApplication(), MainFrameActivity.class));
        TestBackend.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent update = shadowOf(first).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());

        // A second launch must start nothing within a 3 s window, since the offer was already made
        // today.
        MainFrameActivity second = open(new Intent(RuntimeEnvironment.getApplication(), MainFrameActivity.class));
        long until = System.currentTimeMillis() + 3000;
        TestBackend.await(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(second).getNextStartedActivity());

        // The first back press only shows the toast, and the second press right after it finishes
        // the screen.
        second.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
