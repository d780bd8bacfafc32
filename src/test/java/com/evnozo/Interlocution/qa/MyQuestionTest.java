/*
 * Tests the list of the user's own questions that the center tab opens: CenterAskOtherActivity
 * holding MyQuestionFragment, against the seeded test backend. One test pages through user 9301's
 * questions until an empty page ends the list. It then refreshes offline to show the error footer,
 * and refreshes again to reload the first page. Another checks that a failed answer arriving after
 * the screen is destroyed still ends with the loading dialog hidden. The last checks the empty
 * view of a user with no questions, and where its ask button leads.
 */
package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.CenterAskOtherActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.fragement.CenterFragment;
import com.evnozo.Interlocution.fragement.MyQuestionFragment;
import com.evnozo.Interlocution.view.FavouriteLoadFooterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The user's own questions: MyQuestionFragment, as the center tab opens it. */
@RunWith(AppTestRunner.class)
public class MyQuestionTest {

    @Test
    public void ownQuestionsFromCenterTabPagedAndReloadAfterFailure() {
        // Signs in before the backend starts, as all three tests do, so the first list request
        // carries this user.
        TestBackend.signIn(9301, "question-asker-token");
        TestBackend.start(TestBackend.seed());
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.bottom_center_layout).performClick();
        // The center tab's fragment is found by type among the main activity's fragments.
        CenterFragment center = (CenterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CenterFragment).findFirst().get();
        center.requireView().findViewById(R.id.myAskLayout).performClick();
        Intent intent = Qa.started(main, CenterAskOtherActivity.class);
        CenterAskOtherActivity mine = Robolectric.buildActivity(CenterAskOtherActivity.class, intent).setup().get();
        MyQuestionFragment fragment = (MyQuestionFragment) mine.getSupportFragmentManager().getFragments().get(0);
        IRecyclerView list = mine.findViewById(R.id.listQuestion);
        FavouriteLoadFooterView footer = (FavouriteLoadFooterView) list.getLoadMoreFooterView();
        // Pages hold 10 questions each.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10);

        // user 9301 asked 22 of the 25 questions: pages 0, 1 and 2, then an empty page ends the list
        fragment.onLoadMore();
        // Each onLoadMore asks for the next page: 10, then 20, then the last 2 for 22.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 20);
        fragment.onLoadMore();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 22);
        // Row 21 is the last of the 22 questions.
        Qa.rowHas(list, 21, "（101）");
        fragment.onLoadMore();
        TestBackend.await(() -> footer.getStatus() == FavouriteLoadFooterView.LoadStatus.THE_END);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The refresh fails with the server unreachable, which sets the footer to its error state
        // without hiding the list.
        Qa.offline(fragment::onRefresh, () -> footer.getStatus() == FavouriteLoadFooterView.LoadStatus.ERROR);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A second refresh with the server back reloads the first page of 10.
        fragment.onRefresh();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10);
    }

    @Test
    public void failureAnsweredAfterLeavingIsDropped() {
        // signed out, the list's request fails; its answer comes once the user has left
        TestBackend.start(TestBackend.seed());
        // The activity is destroyed while the list's request is held back, so its failed answer
        // arrives after the user has left.
        TestBackend.held(() -> Robolectric.buildActivity(CenterAskOtherActivity.class).setup().pause().stop().destroy());
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.await(() -> !loading.isShowing());
    }

    @Test
    public void noQuestionsShowEmptyViewWhoseAskGoesToTheFeed() {
        // User 9302 has asked nothing, so the empty view shows and the list is gone.
        TestBackend.signIn(9302, "question-master-token");
        TestBackend.start(TestBackend.seed());
        CenterAskOtherActivity mine = Robolectric.buildActivity(CenterAskOtherActivity.class).setup().get();
        View empty = mine.findViewById(R.id.emptyLayout);
        TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.listQuestion).getVisibility());
        mine.findViewById(R.id.tvAsk).performClick();
        // Its ask button opens MainFrameActivity with position 0.
        assertEquals(0, Qa.started(mine, MainFrameActivity.class).getIntExtra("position", -1));
    }
}
