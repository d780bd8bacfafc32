/*
 * Runs the launcher's question feed, the QuestionListFragment inside MainFrameActivity, against
 * TestBackend. start() serves a data set, builds the activity, finds the feed fragment and waits
 * for its first ten rows. Each test then pages, clicks, sends broadcasts or edits the served data,
 * and waits for the list or header to follow. Changing data mid-test means calling
 * TestBackend.start again with the edited object. tearDown destroys whichever controller start
 * built last.
 */
package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.DiceGameActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TarotDisabuseActivity;
import com.evnozo.Interlocution.TarotSignActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.fragement.QuestionListFragment;
import com.evnozo.Interlocution.view.FavouriteLoadFooterView;
import com.evnozo.Interlocution.view.MyAutoSwitchPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The question feed, tab 0 of the launcher. */
@RunWith(AppTestRunner.class)
public class QuestionFeedTest {

    /**
     * Reassigned on every start call, so tearDown only ends the last screen built; the header test
     * destroys its first one itself.
     */
    private ActivityController<MainFrameActivity> controller;
    private QuestionListFragment feed;
    private IRecyclerView list;

    @After
    public void tearDown() {
        // Relies on each test having called start; otherwise controller is still null here.
        controller.pause().stop().destroy();
    }

    private void start(JSONObject data) {
        TestBackend.start(data);
        controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        // The fragment is picked by type from the activity's fragment manager; get() throws if no
        // feed fragment was added.
        feed = (QuestionListFragment) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuestionListFragment).findFirst().get();
        list = feed.requireView().findViewById(R.id.listQuestion);
        // Setup returns before the first page arrives, hence the wait for ten rows.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10);
    }

    @Test
    public void feedShowsPricesPagesByLastPostAndOpensDetail() throws Exception {
        start(TestBackend.seed());
        // Rows run newest first: row 0 is post 125, row 1 is 124 and row 3 is 122, each shown with
        // its price.
        Qa.rowHas(list, 1, "（124）\n29.9\n");
        Qa.rowHas(list, 3, "（122）\n9.9\n");

        assertEquals(list.getWidth(), Qa.row(list, 0).getWidth());
        Qa.row(list, 0).performClick();
        assertEquals("125", Qa.started(controller.get(), QuestionDetailActivity.class).getStringExtra("postId"));

        // Paging continues from the last post shown: 125 less 19 rows puts post 106 at row 19 of
        // twenty.
        feed.onLoadMore();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 20);
        Qa.rowHas(list, 19, "（106）");

        // a failed page leaves the footer retryable; the retry asks from the same last post
        FavouriteLoadFooterView footer = (FavouriteLoadFooterView) list.getLoadMoreFooterView();
        // The state awaited after the failed page is the load-more footer in ERROR.
        Qa.offline(feed::onLoadMore, () -> footer.getStatus() == FavouriteLoadFooterView.LoadStatus.ERROR);
        feed.onLoadMore();
        // Five more rows, posts 105 down to 101, show the retried page started right after 106
        // with nothing repeated or skipped.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 25);
        Qa.rowHas(list, 24, "（101）");
    }

    @Test
    public void headerBannersSignTipClosedForTodayEntriesAndBroadcasts() throws Exception {
        // The sign-in comes before start, so the feed is built for a signed-in user.
        TestBackend.signIn(9301, "question-asker-token");
        JSONObject data = TestBackend.seed();
        start(data);
        View header = list.getHeaderContainer();
        MyAutoSwitchPager banner = header.findViewById(R.id.banner);
        TextView notice = header.findViewById(R.id.tvNotice);
        View tip = header.findViewById(R.id.headNotificationAlert);
        // The banner adapter and the tip arrive on their own, so one wait covers both.
        TestBackend.await(() -> banner.getAdapter() != null && tip.getVisibility() == View.VISIBLE);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("您今天还未日签，连续7天送提问券，点击日签", notice.getText().toString());
        tip.performClick();
        // getBooleanExtra defaults to true here, so the assert only passes if the extra is present
        // and false.
        assertFalse(Qa.started(controller.get(), TarotSignActivity.class).getBooleanExtra("isSign", true));
        // with notifications off, closing the sign tip brings the notification tip that day
        Application app = RuntimeEnvironment.getApplication();
        // Turning notifications off before the first close is what makes the tip switch to the
        // notification text instead of hiding.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        header.findViewById(R.id.notificationClose).performClick();
        assertEquals("点击授予通知权限，接收日签通知", notice.getText().toString());
        // The second close hides the tip entirely.
        header.findViewById(R.id.notificationClose).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        header.findViewById(R.id.diceImg).performClick();
        Qa.started(controller.get(), DiceGameActivity.class);
        header.findViewById(R.id.tarotImg).performClick();
        Qa.started(controller.get(), TarotDisabuseActivity.class);

        // A third banner and question 200 are added to the same data object and served again, so
        // the broadcasts below have something new to load.
        data.getJSONArray("banners").put(new JSONObject().put("place", "ask").put("image", "b3").put("link", "l3"));
        data.getJSONArray("questions").put(Qa.question("200", 9301, 100));
        TestBackend.start(data);
        // The first broadcast reloads the banners, seen as the count going from 2 to 3.
        app.sendBroadcast(new Intent("com.free.coupon"));
        TestBackend.await(() -> banner.getAdapter().getCount() == 3);
        // Kept to prove that the second broadcast replaces the list's adapter rather than
        // refilling the old one.
        Object before = list.getIAdapter();
        app.sendBroadcast(new Intent("com.octinn.login"));
        TestBackend.await(() -> list.getIAdapter() != before && list.getIAdapter().getItemCount() == 10);
        Qa.rowHas(list, 0, "新问题200");

        // both tips stay closed for the rest of the day
        controller.pause().stop().destroy();
        // A fresh MainFrameActivity over the same data; tvDay having text shows the header has
        // loaded before the tip is checked.
        start(data);
        TextView days = feed.requireView().findViewById(R.id.tvDay);
        TestBackend.await(() -> days.getText().length() > 0);
        assertEquals(View.GONE, list.getHeaderContainer().findViewById(R.id.headNotificationAlert).getVisibility());
    }

    @Test
    public void newQuestionsAreRevealedAtTopNearTheTopElseCounted() throws Exception {
        JSONObject data = TestBackend.seed();
        data.put("question_config", new JSONObject().put("interval", 1));
        start(data);
        data.getJSONArray("questions").put(Qa.question("200", 9301, 100));
        TestBackend.start(data);
        // the poll runs at the server's interval once the feed is shown again
        controller.pause().resume();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 11);
        Qa.rowHas(list, 0, "新问题200");

        // Scrolling 2000 px moves the list away from its top, so the next new questions go to the
        // badge instead of the list.
        list.scrollBy(0, 2000);
        data.getJSONArray("questions").put(Qa.question("201", 9301, 100)).put(Qa.question("202", 9301, 100));
        TestBackend.start(data);
        TextView badge = feed.requireView().findViewById(R.id.tvCount);
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("有2条新提问", badge.getText().toString());
        // Still 11 rows: neither new question was inserted while the list was scrolled down.
        assertEquals(11, list.getIAdapter().getItemCount());

        // The badge click inserts both at the top, 202 at row 0 and 201 at row 1, and hides the
        // badge.
        badge.performClick();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 13);
        assertEquals(View.GONE, badge.getVisibility());
        Qa.rowHas(list, 1, "新问题201");
    }
}
