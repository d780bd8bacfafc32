package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.fragement.QuestionListFragment;
import com.evnozo.Interlocution.view.FavouriteLoadFooterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The question feed, tab 0 of the launcher. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestionFeedTest {

    private ActivityController<MainFrameActivity> controller;
    private QuestionListFragment feed;
    private IRecyclerView list;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void start(JSONObject data) {
        TestBackend.start(data);
        controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        feed = (QuestionListFragment) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuestionListFragment).findFirst().get();
        list = feed.requireView().findViewById(R.id.listQuestion);
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10);
    }

    @Test
    public void feedShowsPricesPagesByLastPostAndOpensDetail() throws Exception {
        start(TestBackend.seed());
        assertTrue(Qa.texts(Qa.row(list, 1)).contains("（124）|29.9|"));
        assertTrue(Qa.texts(Qa.row(list, 3)).contains("（122）|9.9|"));

        Qa.row(list, 0).performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("125", detail.getStringExtra("postId"));

        feed.onLoadMore();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 20);
        assertTrue(Qa.texts(Qa.row(list, 19)).contains("（106）"));

        // a failed page leaves the footer retryable; the retry asks from the same last post
        String base = System.getProperty(ApiClient.BASE_URL_SETTING);
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:1/");
        FavouriteLoadFooterView footer = (FavouriteLoadFooterView) list.getLoadMoreFooterView();
        feed.onLoadMore();
        TestBackend.await(() -> footer.getStatus() == FavouriteLoadFooterView.LoadStatus.ERROR);
        System.setProperty(ApiClient.BASE_URL_SETTING, base);
        feed.onLoadMore();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 25);
        assertTrue(Qa.texts(Qa.row(list, 24)).contains("（101）"));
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
        assertTrue(Qa.texts(Qa.row(list, 0)).contains("新问题200"));

        list.scrollBy(0, 2000);
        data.getJSONArray("questions").put(Qa.question("201", 9301, 100)).put(Qa.question("202", 9301, 100));
        TestBackend.start(data);
        TextView badge = feed.requireView().findViewById(R.id.tvCount);
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("有2条新提问", badge.getText().toString());
        assertEquals(11, list.getIAdapter().getItemCount());

        badge.performClick();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 13);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(Qa.texts(Qa.row(list, 0)).contains("新问题202"));
        assertTrue(Qa.texts(Qa.row(list, 1)).contains("新问题201"));
    }
}
