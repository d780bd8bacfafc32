/*
 * Drives the older four-tab MainActivity and two tarot screens under Robolectric, against the
 * local backend replacement that TestBackend.start loads with seed data. Each step taps a view
 * through Misc.tap, which clicks and then idles the main looper once. Misc.started then takes the
 * next started activity off Robolectric's record and asserts its class, so each check consumes the
 * intent made by the tap just before it, and taps and checks must stay paired in that order.
 * Changes that depend on the backend are waited for with TestBackend.await, which keeps idling the
 * looper for up to 20 seconds.
 */
package com.evnozo.Interlocution;

import static com.evnozo.Interlocution.Misc.started;
import static com.evnozo.Interlocution.Misc.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The older four-tab main screen (started by nothing in the app) and its profile tab. */
@RunWith(AppTestRunner.class)
public class OlderMainTest {

    @Test
    public void profileTabOpensItsEntries() {
        // Starting the backend also re-arms ButterKnife's click debounce, so the taps in this test
        // are not swallowed after an earlier test's looper went away.
        TestBackend.start(TestBackend.seed());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // no birth profile yet: the birth info screen is asked for first
        started(main, BirthInfoActivity.class);

        // Tab tabd shows the profile while signed out, so its signed-out texts must be among the
        // visible ones.
        tap(main, R.id.tabd);
        assertTrue(Misc.texts(main).contains("注册/登录"));
        assertTrue(Misc.texts(main).contains("关闭中"));

        tap(main, R.id.card);
        started(main, LoginActivity.class);
        // Signed out, this entry both shows a toast asking for sign-in and starts the login
        // screen, and both are checked.
        tap(main, R.id.LayoutCare);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        started(main, LoginActivity.class);
        tap(main, R.id.layout_wallet);
        started(main, CouponNoLogActivity.class);
        tap(main, R.id.LayoutRemind);
        started(main, LuckyRemindActivity.class);
        tap(main, R.id.LayoutTools);
        started(main, FateTestActivity.class);
        tap(main, R.id.LayoutSetting);
        started(main, SettingActivity.class);
        tap(main, R.id.myconsult);
        started(main, CenterAskOtherActivity.class);
        tap(main, R.id.LayoutApp);
        // The app entry starts an intent whose data uses the market scheme rather than a named app
        // screen, so only the scheme is checked.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // the ask dot follows the stored count when the main tab is told to update
        PrefUtils.setMyAskCount(main, 2);
        // Posting this event on the default EventBus is what makes the tab update, and with a
        // stored count of 2 the dot is then expected to be visible.
        EventBus.getDefault().post(new ApiResponse("maintab_update_giftdot"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_myask_hint).getVisibility());
        tap(main, R.id.myask);
        started(main, UserQuestionActivity.class);
        // Opening the asks list hides the dot again.
        assertEquals(View.GONE, main.findViewById(R.id.tv_myask_hint).getVisibility());
        tap(main, R.id.mychat);
        started(main, ChatMessageActivity.class);

        // signed in: the card opens the birth info, the wallet the wallet
        Misc.signIn();
        tap(main, R.id.card);
        // getIntExtra falls back to 0, so a missing type extra fails this check just as a wrong
        // one would.
        assertEquals(1, started(main, BirthInfoActivity.class).getIntExtra("type", 0));
        tap(main, R.id.layout_wallet);
        started(main, WalletActivity.class);
    }

    @Test
    public void aTurnedScreenHoldsItsOwnFourTabsOnly() {
        TestBackend.start(TestBackend.seed());
        // recreate tears the activity down and builds it again, as on a rotation; four children in
        // the container means the restored tabs were not added a second time.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(4, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void tarotCardsAnswerTapsThroughTheirListeners() {
        TestBackend.start(TestBackend.seed());
        Misc.signIn();
        TarotGameActivity game = Robolectric.buildActivity(TarotGameActivity.class).setup().get();
        ((LinearLayout) game.findViewById(R.id.ll_cards)).getChildAt(2).performClick();
        // The draw goes through the backend, so the label is polled with await rather than read
        // right after the click.
        TestBackend.await(() -> Misc.texts(game).contains("已抽 1/7"));

        // the spread of the older main screen: a tapped card is drawn and uploaded, then grows on a tap
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openRow taps tabc, clicks row 3 of the third fragment's list and returns the started
        // intent, which then builds the spread screen.
        TarotDivineGameActivity spread = Robolectric.buildActivity(TarotDivineGameActivity.class,
                Misc.openRow(main, R.id.tabc, 3, TarotDivineGameActivity.class)).setup().get();
        RelativeLayout table = spread.findViewById(R.id.rl_table);
        View card = table.getChildAt(0);
        TextView label = (TextView) table.getChildAt(1);
        card.performClick();
        TestBackend.await(() -> label.getText().toString().startsWith("过去·"));
        int width = card.getLayoutParams().width;
        card.performClick();
        // A second tap doubles the card's layout width, for example from 100 to 200, and the label
        // then ends with the restore hint.
        assertEquals(width * 2, card.getLayoutParams().width);
        assertTrue(label.getText().toString().endsWith("（点击还原）"));
    }

    @Test
    public void guideForNewLetsTheUserLookAround() {
        GuideForNew guide = Robolectric.buildActivity(GuideForNew.class).setup().get();
        tap(guide, R.id.btn_login);
        started(guide, LoginActivity.class);
        tap(guide, R.id.btn_browse);
        started(guide, MainFrameActivity.class);
        assertTrue(guide.isFinishing());
    }
}
