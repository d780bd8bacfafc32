/*
 * Drives QuestionDetailActivity through Robolectric against TestBackend. Each test seeds a backend
 * with one extra question and its twelve answers, signs a user in, and opens the detail screen on
 * that question. It then waits until the first page of ten answers is bound. From there the tests
 * read the answer list's header and footer containers, click through to the mark screen, image
 * viewer, audio and save views, and check what each starts or shows.
 */
package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.FactImgViewActivity;
import com.evnozo.Interlocution.MarkAnswerActivity;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** A question's detail, as a feed row opens it (extra postId). */
@RunWith(AppTestRunner.class)
public class QuestionDetailTest {

    /**
     * Kept for lifecycle calls after setup; only the last test uses it, to tear the screen down
     * while audio is still loading.
     */
    private ActivityController<QuestionDetailActivity> controller;
    private QuestionDetailActivity detail;
    private IRecyclerView list;

    /**
     * Opens over the stock seed; tests that need edited seed data pass their own object to the
     * overload below.
     */
    private void open(int uid, String token) throws Exception {
        open(uid, token, TestBackend.seed());
    }

    /** Question 300 of user 9301, added to data: 9.90 with two images and 12 answers of 0.10 each. */
    private void open(int uid, String token, JSONObject data) throws Exception {
        // The question is put into the caller's own data object, so edits already made to it, such
        // as a blanked voice intro, are served too.
        JSONObject question = Qa.question("300", 9301, 990).put("images", new JSONArray()
                .put(new JSONObject().put("url", "u1").put("width", 100).put("height", 100))
                .put(new JSONObject().put("url", "u2").put("width", 100).put("height", 100)));
        data.getJSONArray("questions").put(question);
        // Ids run 1001 to 1012 and contents are numbered 1 to 12, so the first page of ten ends at
        // answer 10 and one more load adds exactly two.
        for (int i = 1; i <= 12; i++) {
            data.getJSONArray("answers").put(new JSONObject().put("id", String.valueOf(1000 + i)).put("post_id", "300")
                    .put("uid", 9302).put("content", "解答" + i).put("audio_url", "").put("date", "2024-06-02").put("reward", 10));
        }
        // The backend is started and the user signed in before the activity is built, because
        // setup already runs onCreate through onResume.
        TestBackend.start(data);
        TestBackend.signIn(uid, token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("postId", "300");
        controller = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
        detail = controller.get();
        list = detail.findViewById(R.id.listDetail);
        // Setup returns before any answer arrives, so the wait is for the first page of ten, not
        // all twelve.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10);
    }

    @Test
    public void headerAnswersPagedByCursorAndRatingReloads() throws Exception {
        open(9301, "question-asker-token");
        String header = TestBackend.texts(list.getHeaderContainer());
        // The reward of 990 less twelve answers of 10 leaves 870, which shows as 9.9 and 8.7; the
        // save button shows for 9301, the asker.
        assertTrue(header, header.contains("/ 2024-06-01 10:00\n赏\n9.9\n余8.7\n新问题300\n"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.saveToLocal).getVisibility());

        // The second page brings the two answers left, 11 and 12, so the count stops at 12.
        detail.onLoadMore();
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 12);
        Qa.rowHas(list, 11, "解答12");

        // Marking answer 1 starts MarkAnswerActivity for a result; the test builds that screen
        // from the very intent it was given and later hands its result back by hand.
        Qa.row(list, 0).findViewById(R.id.tvMark).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(QuestionDetailActivity.REQUEST_CODE, asked.requestCode);
        MarkAnswerActivity mark = Robolectric.buildActivity(MarkAnswerActivity.class, asked.intent).setup().get();
        ((RatingBar) mark.findViewById(R.id.ratingBar)).setRating(2);
        mark.findViewById(R.id.btnSubmit).performClick();
        TestBackend.await(mark::isFinishing);
        shadowOf(detail).receiveResult(asked.intent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        // The count falls from 12 back to 10, which shows that a rating reloads the list from its
        // first page rather than updating one row.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 10);
        Qa.rowHas(list, 0, "★★\n解答1\n");
    }

    @Test
    public void recommendationPlaysImagesOpenViewerAndBackCloses() throws Exception {
        String audio = "https://static.example/audio/intro9304.mp3";
        // Registers the recommended master's audio with a length of 42000 ms and no preparation
        // delay, so the footer can show 42s and playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(42000, 0));
        // Signed in as 9302, who is not the question's owner, so the save button is hidden.
        open(9302, "question-master-token");
        assertEquals(View.GONE, detail.findViewById(R.id.saveToLocal).getVisibility());
        TestBackend.await(() -> list.getFooterContainer().getChildCount() > 0);
        String footer = TestBackend.texts(list.getFooterContainer());
        assertTrue(footer, footer.contains("占星师七七\n") && footer.contains("粉丝 2100\n42s\n"));

        ImageView icon = list.getFooterContainer().findViewById(R.id.ivAnswerAudio);
        View play = list.getFooterContainer().findViewById(R.id.audioAnswerLayout);
        play.performClick();
        // The icon's AnimationDrawable running stands for playback; a second click on the same
        // layout stops it at once.
        TestBackend.await(() -> ((AnimationDrawable) icon.getDrawable()).isRunning());
        play.performClick();
        assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());

        GridView images = list.getHeaderContainer().findViewById(R.id.gv_img);
        // Clicking the second image, position 1, opens the viewer at that index with both image
        // urls in order.
        images.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(FactImgViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", 0));
        assertEquals(Arrays.asList("u1", "u2"), viewer.getStringArrayListExtra("imgs"));

        detail.findViewById(R.id.ivBack).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recommendationWithoutAudioStaysStillAndSaveAsksAgainAfterADenial() throws Exception {
        JSONObject data = TestBackend.seed();
        // Blanking the first voice intro's audio url leaves the footer's play button nothing to
        // play.
        data.getJSONArray("voice_intros").getJSONObject(0).put("audio_url", "");
        open(9301, "question-asker-token", data);
        TestBackend.await(() -> list.getFooterContainer().getChildCount() > 0);
        ImageView icon = list.getFooterContainer().findViewById(R.id.ivAnswerAudio);
        list.getFooterContainer().findViewById(R.id.audioAnswerLayout).performClick();
        // One second of main-looper time lets the failed start settle before the icon and the
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertEquals("语音播放失败", ShadowToast.getTextOfLatestToast());

        // the user denied the storage permission once: saving asks for it again
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        detail.findViewById(R.id.saveToLocal).performClick();
        // With the rationale flag set, clicking save leads to a permission request whose first
        // entry is the storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void leavingWhileTheRecommendationAudioLoadsEndsItsProgress() throws Exception {
        // the audio takes 5 s to prepare; a released player throws, as on a device
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://static.example/audio/intro9304.mp3"), new ShadowMediaPlayer.MediaInfo(42000, 5000));
        // Every MediaPlayer created from here on gets EMULATE behaviour, so a call made in a wrong
        // state throws instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        open(9302, "question-master-token");
        TestBackend.await(() -> list.getFooterContainer().getChildCount() > 0);
        list.getFooterContainer().findViewById(R.id.audioAnswerLayout).performClick();
        // The screen is destroyed while the 5000 ms preparation is still pending; the test has no
        // assertion and passes as long as idling afterwards raises nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
