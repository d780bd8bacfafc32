package com.evnozo.Interlocution.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.ForumEditorActivity;
import com.evnozo.Interlocution.FreeCouponResultActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TaskCouponsActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.WebBrowserActivity;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Free-question coupons: the task screen from the center tab, and the result of a coupon given for a share. */
@RunWith(AppTestRunner.class)
public class CouponTest {

    @Before
    public void setUp() {
        TestBackend.start(TestBackend.seed());
        Pay.signIn(9300, "pay-user-token");
    }

    @Test
    public void couponsFromTheCenterTabListTheTasksThatEarnThem() {
        PrefUtils.setPrivacyAgreed(true);
        MainFrameActivity main = Pay.open(MainFrameActivity.class, Pay.intent(MainFrameActivity.class));
        main.findViewById(R.id.bottom_center_layout).performClick();
        TestBackend.await(() -> main.findViewById(R.id.ll_coupon) != null);
        main.findViewById(R.id.ll_coupon).performClick();
        TaskCouponsActivity coupons = Pay.open(TaskCouponsActivity.class, shadowOf(main).getNextStartedActivity());
        View root = Pay.root(coupons);
        Pay.await(root, "我的免费提问券：1张");
        Pay.await(root, "已完成");
        Pay.click(root, "去完成");
        IntentForResult task = Pay.awaitStarted(coupons);
        assertEquals(WebBrowserActivity.class.getName(), task.intent.getComponent().getClassName());
        assertEquals("https://m.demoapp.example/task/follow", task.intent.getStringExtra("url"));

        coupons.findViewById(R.id.tv_detail).performClick();
        assertEquals("https://m.demoapp.example/coupon/rule", shadowOf(coupons).getNextStartedActivity().getStringExtra("url"));
        coupons.findViewById(R.id.btn_use).performClick();
        assertEquals(ForumEditorActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void aGivenCouponLeadsToTheCouponsAndARefusedOneJustCloses() {
        FreeCouponResultActivity given = Pay.open(FreeCouponResultActivity.class,
                Pay.intent(FreeCouponResultActivity.class).putExtra("isSuc", true));
        Pay.click(Pay.root(given), "去看看");
        assertEquals(TaskCouponsActivity.class.getName(), shadowOf(given).getNextStartedActivity().getComponent().getClassName());
        assertTrue(given.isFinishing());

        FreeCouponResultActivity refused = Pay.open(FreeCouponResultActivity.class, Pay.intent(FreeCouponResultActivity.class));
        Pay.click(Pay.root(refused), "知道了");
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.isFinishing());
    }
}
