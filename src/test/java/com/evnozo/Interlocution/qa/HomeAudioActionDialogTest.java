/*
 * Shows HomeAudioActionDialog in a bare FragmentActivity host. It checks the play entry's label
 * for each playing state, that play calls the listener and dismisses the sheet, and which
 * activities the voice and background entries start. A second test adds ForumInterlocutionFragment
 * and HappyBirthdayFragment to the host without a container, with the backend running. It checks
 * that each fragment's own view contains the expected child.
 */
package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.ForumEditorActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.VoiceIntroductionActivity;
import com.evnozo.Interlocution.fragement.ForumInterlocutionFragment;
import com.evnozo.Interlocution.fragement.HappyBirthdayFragment;
import com.evnozo.Interlocution.fragement.HomeAudioActionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The audio action sheet, and the two fragments whose bindings were checked in. */
@RunWith(AppTestRunner.class)
public class HomeAudioActionDialogTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh host and
     * fragment manager.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private HomeAudioActionDialog show(boolean playing, HomeAudioActionDialog.PlayListener listener) {
        HomeAudioActionDialog dialog = HomeAudioActionDialog.newInstance(playing, listener);
        dialog.show(host.getSupportFragmentManager());
        // Idling the main looper lets the show transaction commit, so the dialog's view exists
        // when the caller reads it.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void playVoiceAndBackgroundEntries() {
        boolean[] played = {false};
        // With playing true the entry reads as pause; clicking it calls the listener, and the
        // dialog is gone from the fragment manager afterwards.
        HomeAudioActionDialog dialog = show(true, () -> played[0] = true);
        TextView play = dialog.requireView().findViewById(R.id.tv_playaudio);
        assertEquals("语音暂停", play.getText().toString());
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(played[0]);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("HomeAudioActionDialog"));

        dialog = show(false, null);
        assertEquals("语音播放", ((TextView) dialog.requireView().findViewById(R.id.tv_playaudio)).getText().toString());
        dialog.requireView().findViewById(R.id.tv_setaudio).performClick();
        // The voice entry starts VoiceIntroductionActivity with isOnlyModify set to true.
        assertTrue(Qa.started(host, VoiceIntroductionActivity.class).getBooleanExtra("isOnlyModify", false));
        ShadowLooper.idleMainLooper();
        // A fresh sheet is shown for the background entry, which starts ForumEditorActivity.
        show(false, null).requireView().findViewById(R.id.tv_setbackground).performClick();
        Qa.started(host, ForumEditorActivity.class);
    }

    @Test
    public void boundFragmentsFindTheirViews() {
        TestBackend.start(TestBackend.seed());
        Fragment forum = new ForumInterlocutionFragment();
        Fragment birthday = new HappyBirthdayFragment();
        // Added with tags and no container, the fragments still create their views, and commitNow
        // creates them before the asserts.
        host.getSupportFragmentManager().beginTransaction().add(forum, "forum").add(birthday, "birthday").commitNow();
        assertNotNull(forum.requireView().findViewById(R.id.list_question));
        assertNotNull(birthday.requireView().findViewById(R.id.banner));
    }
}
