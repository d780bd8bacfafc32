package com.evnozo.Interlocution;

import static com.evnozo.Interlocution.Misc.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.service.MainActionService;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Sharing today's tarot card earns a free coupon: the app's service asks for it when the user comes back. */
@RunWith(AppTestRunner.class)
public class ShareCouponTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MainActionService> service;
    private MainFrameActivity main;

    @Before
    public void startApp() {
        TestBackend.start(TestBackend.seed());
        Misc.signIn();
        // the main screen starts the service; Robolectric only records that, so it is created here
        // (it goes to the background when the tarot screen opens over it)
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().pause().stop().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainActionService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MainActionService.class, started).create();
    }

    @After
    public void stopService() {
        // its bus observers would outlive the test
        service.destroy();
    }

    /** Shares from the tarot screen, leaves the app for the sharing app and comes back. */
    private void shareAndComeBack(ActivityController<TarotDetailActivity> tarot) {
        tap(tarot.get(), R.id.tv_tarot_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        tarot.pause().stop();
        tarot.restart().resume();
    }

    /** The coupon result screen started once the service's request is answered. */
    private Intent result() {
        TestBackend.await(() -> !PrefUtils.isCouponRequested() && shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(FreeCouponResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void sharingTheTarotCardEarnsTheFreeCoupon() {
        ActivityController<TarotDetailActivity> tarot = Robolectric.buildActivity(TarotDetailActivity.class).setup();
        shareAndComeBack(tarot);
        View banners = main.mainFragment.getView().findViewById(R.id.bannerLayout);
        TestBackend.await(() -> banners.getVisibility() == View.VISIBLE);
        Intent result = result();
        assertTrue(result.getBooleanExtra("isSuc", false));
        assertEquals("分享成功，免费提问券已放入钱包", ShadowToast.getTextOfLatestToast());
        // the granted coupon's result tells the feed, which asks for its banners again (none now)
        JSONObject data = TestBackend.seed();
        data.remove("banners");
        TestBackend.start(data);
        Robolectric.buildActivity(FreeCouponResultActivity.class, result).setup();
        TestBackend.await(() -> banners.getVisibility() == View.GONE);
    }

    @Test
    public void onlyAShareLeftAndCompletedAsksAndNotWhileARequestIsMarked() {
        ActivityController<TarotDetailActivity> tarot = Robolectric.buildActivity(TarotDetailActivity.class).setup();
        // leaving and coming back without sharing asks nothing
        tarot.pause().stop();
        tarot.restart().resume();
        assertFalse(PrefUtils.isCouponRequested());
        // a request marked earlier and not answered keeps a share from asking again
        PrefUtils.markCouponRequested();
        shareAndComeBack(tarot);
        TestBackend.await(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
        // unmarked, the next share asks, and the server had given nothing before
        PrefUtils.resetCouponRequest();
        shareAndComeBack(tarot);
        assertTrue(result().getBooleanExtra("isSuc", false));
    }

    @Test
    public void aRequestThatFailsLetsTheNextShareAsk() {
        ActivityController<TarotDetailActivity> tarot = Robolectric.buildActivity(TarotDetailActivity.class).setup();
        // the server cannot be reached while the request is made
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://127.0.0.1:1");
        shareAndComeBack(tarot);
        TestBackend.await(() -> !PrefUtils.isCouponRequested());
        TestBackend.start(TestBackend.seed());
        shareAndComeBack(tarot);
        assertTrue(result().getBooleanExtra("isSuc", false));
    }
}
