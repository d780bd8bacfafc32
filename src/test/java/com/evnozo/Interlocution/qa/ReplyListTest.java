/*
 * Exercises list screens against TestBackend: a master's TarotAudioReplyListActivity with three
 * CommonListFragment lists told apart by category, and LatestPostFragment hosted alone in a plain
 * FragmentActivity. Pages arrive asynchronously, so each test waits on adapter item counts. It
 * then checks paging, a retry after a failed page, the unseen-questions dot, and scroll kept per
 * post type.
 */
package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TarotAudioReplyListActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.fragement.CommonListFragment;
import com.evnozo.Interlocution.fragement.LatestPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A master's three reply lists, and the latest answered posts. */
@RunWith(AppTestRunner.class)
public class ReplyListTest {

    /**
     * Casts every fragment to CommonListFragment before comparing categories, so the host must
     * hold only that type; get() throws when no list has the category.
     */
    private static CommonListFragment list(TarotAudioReplyListActivity host, String category) {
        return (CommonListFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> category.equals(((CommonListFragment) f).getCategory())).findFirst().get();
    }

    private static int count(CommonListFragment list) {
        // Reads the adapter of the fragment's recyclerView field directly.
        return list.recyclerView.getIAdapter().getItemCount();
    }

    @Test
    public void replyListsPageAndFlagUnseenAskedQuestionsOnce() {
        TestBackend.signIn(9302, "question-master-token");
        TestBackend.start(TestBackend.seed());
        TarotAudioReplyListActivity replies = Robolectric.buildActivity(TarotAudioReplyListActivity.class).setup().get();
        View dot = replies.findViewById(R.id.dot_asked);
        CommonListFragment pending = list(replies, "待解");
        CommonListFragment asked = list(replies, "向我提问");
        // One wait covers the pending list's 5 rows, the asked list's 2 and the dot, as each loads
        // on its own.
        TestBackend.await(() -> count(pending) == 5 && count(asked) == 2 && dot.getVisibility() == View.VISIBLE);
        replies.findViewById(R.id.tab_asked).performClick();
        // Opening the asked tab clears the dot at once, with no wait needed.
        assertEquals(View.GONE, dot.getVisibility());

        replies.findViewById(R.id.tab_answers).performClick();
        CommonListFragment answers = list(replies, "我的解答");
        TestBackend.await(() -> count(answers) == 10);
        answers.onLoadMore();
        TestBackend.await(() -> count(answers) == 20);
        // a failed page offers a retry, which starts the list again from its first page
        View retry = answers.requireView().findViewById(R.id.rl_nothing);
        // After the failing load, the state awaited is the rl_nothing view shown.
        Qa.offline(answers::onLoadMore, () -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        // The retry leaves ten rows, not twenty: it reloads the first page, and paging then goes
        // on from there.
        TestBackend.await(() -> count(answers) == 10);
        answers.onLoadMore();
        TestBackend.await(() -> count(answers) == 20);

        // A second screen in the same test: the asked list still has its 2 items but the dot stays
        // gone, so the seen state outlives the first activity.
        TarotAudioReplyListActivity again = Robolectric.buildActivity(TarotAudioReplyListActivity.class).setup().get();
        CommonListFragment askedAgain = list(again, "向我提问");
        TestBackend.await(() -> count(askedAgain) == 2);
        assertEquals(View.GONE, again.findViewById(R.id.dot_asked).getVisibility());
    }

    @Test
    public void listsAnsweredAfterLeavingAreDropped() {
        TestBackend.signIn(9302, "question-master-token");
        TestBackend.start(TestBackend.seed());
        // The activity is set up and torn down inside TestBackend.held; the wait then checks that
        // no dialog shown along the way is still showing.
        TestBackend.held(() -> Robolectric.buildActivity(TarotAudioReplyListActivity.class).setup().pause().stop().destroy());
        TestBackend.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void latestPostsPagedByLastIdFilteredByTypeKeepingScrollPerType() throws Exception {
        TestBackend.start(TestBackend.seed());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LatestPostFragment posts = LatestPostFragment.newInstance();
        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, posts).commitNow();
        IRecyclerView list = host.findViewById(R.id.recyclerView);
        GridView types = host.findViewById(R.id.gv_type);
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10 && types.getAdapter() != null);
        // 36 answers: the fourth page holds the last 6, so each page started after the one before
        for (int total : new int[]{20, 30, 36}) {
            posts.onLoadMore();
            TestBackend.await(() -> list.getIAdapter().getItemCount() == total);
        }

        View top = host.findViewById(R.id.topLayout);
        // Scrolling 600 px down shows the back-to-top view; clicking it hides it again.
        list.scrollBy(0, 600);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(View.GONE, top.getVisibility());

        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Row 8 is put at the top so the later switch back to type 0 can be checked to restore it.
        layout.scrollToPositionWithOffset(8, 0);
        TestBackend.await(() -> layout.findFirstVisibleItemPosition() == 8);
        types.getAdapter().getView(3, null, types).performClick();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 4);
        types.getAdapter().getView(0, null, types).performClick();
        // Back on type 0 only its first page is loaded, 10 rows rather than the 36 from before,
        // yet row 8 is again first visible.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10 && layout.findFirstVisibleItemPosition() == 8);

        // a page answered after the type changed is not shown
        posts.onLoadMore();
        Qa.awaitAnswerQueued();
        types.getAdapter().getView(3, null, types).performClick();
        // The count is type 3's 4 rows, so the page requested under type 0 added nothing to it.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 4);
    }
}
