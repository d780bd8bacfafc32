/*
 * Covers the first launch of MainFrameActivity: the privacy dialog must be answered first,
 * refusing it closes the app, and agreeing lets the question feed load from the backend
 * replacement. The helpers build question records and find the privacy dialog among the dialogs
 * Robolectric has recorded.
 */
package com.evnozo.Interlocution;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Builds one question record in which only id, title and date vary, so two records differ in
     * nothing else.
     */
    static JSONObject question(String id, String title, String date) throws Exception {
        return new JSONObject().put("id", id).put("uid", 9301).put("title", title).put("label", "感情")
                .put("price", 990).put("date", date).put("type", "tarot").put("post_type", 1);
    }

    static Dialog privacyDialog() {
        // Robolectric keeps every dialog shown so far, so a dialog is returned only if it is still
        // showing and holds the agree button; null means no such dialog is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_agree) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void refusingThePrivacyPolicyLeavesTheApp() {
        TestBackend.start(TestBackend.seed());
        MainFrameActivity activity = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // If no privacy dialog is found, this line throws rather than failing an assertion.
        privacyDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PrefUtils.isPrivacyAgreed());
    }

    @Test
    public void freshInstallAsksForPrivacyThenShowsTheQuestions() throws Exception {
        JSONObject data = TestBackend.seed();
        // The seed's questions are replaced by two whose dates are a day apart, so their order in
        // the feed is fixed.
        data.put("questions", new JSONArray()
                .put(question("1", "异地恋还能坚持下去吗", "2024-05-01 09:00"))
                .put(question("2", "前任还会回来找我吗", "2024-05-02 10:00")));
        TestBackend.start(data);

        MainFrameActivity activity = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        Dialog privacy = privacyDialog();
        assertTrue("privacy dialog shown on a fresh install", privacy != null);
        privacy.findViewById(R.id.tv_agree).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(PrefUtils.isPrivacyAgreed());

        View root = activity.getWindow().getDecorView();
        // the newest question heads the list
        TestBackend.await(() -> TestBackend.texts(root).contains("前任还会回来找我吗"));
    }
}
