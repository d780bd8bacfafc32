package com.evnozo.Interlocution.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.network.NetworkManager;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers of the questions-and-answers tests. */
final class Qa {

    private Qa() {
    }

    /** The next activity from started, which must be of type. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Asserts that row position of list shows text. */
    static void rowHas(RecyclerView list, int position, String text) {
        String shown = TestBackend.texts(row(list, position));
        assertTrue(shown, shown.contains(text));
    }

    /** Runs action with the server unreachable until failed holds. */
    static void offline(Runnable action, BooleanSupplier failed) {
        String base = System.getProperty(ApiClient.BASE_URL_SETTING);
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:1/");
        action.run();
        TestBackend.await(failed);
        System.setProperty(ApiClient.BASE_URL_SETTING, base);
    }

    /** Waits, with the main looper stopped, until a server answer is queued on it to be handed over. */
    static void awaitAnswerQueued() throws Exception {
        Field handler = NetworkManager.class.getDeclaredField("mainHandler");
        handler.setAccessible(true);
        Handler answers = (Handler) handler.get(NetworkManager.getInstance());
        long end = System.currentTimeMillis() + 20000;
        while (!answers.hasMessages(0)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Item row position of an IRecyclerView (its refresh header and header rows come first), laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position + 2);
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(position + 2) != null);
        return list.findViewHolderForAdapterPosition(position + 2).itemView;
    }

    static JSONObject question(String id, int uid, int price) throws Exception {
        return new JSONObject().put("id", id).put("uid", uid).put("title", "新问题" + id).put("label", "感情").put("price", price)
                .put("date", "2024-06-01 10:00").put("show_recommend", true);
    }
}
