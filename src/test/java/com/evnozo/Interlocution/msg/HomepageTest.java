/*
 * Robolectric tests of the user homepage screen, which is opened with a "uid" string extra.
 * Msg.start seeds the backend and signs in user 9200. The first test loads a master's page and
 * then drives the follow toggle, the entry links, the avatar, the chat button, scroll-to-top and
 * the report menu. The second opens an unknown uid, waits for both load failures, adds the user
 * and reloads. Each step waits on the rendered texts because the page fills in asynchronously.
 */
package com.evnozo.Interlocution.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.FactImgViewActivity;
import com.evnozo.Interlocution.HomepageActivity;
import com.evnozo.Interlocution.IMChatActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class HomepageTest {

    /**
     * setup() runs the activity through create, start and resume, so its views exist when callers
     * read them.
     */
    private static HomepageActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("uid", uid);
        return Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
    }

    /**
     * Clicks a row of whichever AlertDialog was shown last, with the row's position also used as
     * its id. It has to come after the click that shows that dialog.
     */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void aMastersPageLoadsAndEachHandlerDoesWhatItsNameSays() throws Exception {
        JSONObject data = TestBackend.seed();
        // Msg.user returns the seed's own JSON object for uid 9201, so these puts change the data
        // that Msg.start serves next; they must come before it.
        Msg.user(data, 9201).put("avatar", "https://static.example/avatar/9201.png").put("user_label", "资深塔罗师");
        Msg.start(data);
        HomepageActivity page = open("9201");
        View root = page.getWindow().getDecorView();
        // Waits for a detail text and the nickname together, because the profile and the detail
        // load separately and can finish in either order.
        TestBackend.await(() -> TestBackend.texts(root).contains("一对一解读你的感情走向") && TestBackend.texts(root).contains("塔罗师安娜"));
        String texts = TestBackend.texts(root);
        assertTrue(texts, texts.contains("塔罗师安娜\n资深塔罗师"));
        // The seed gives this master one follower, so following should raise the count to 2 and
        // unfollowing bring it back to 1.
        assertTrue(texts, texts.contains("粉丝 1\n+ 关注"));

        // follow, then unfollow
        View follow = page.findViewById(R.id.tv_homepage_follow);
        follow.performClick();
        TestBackend.await(() -> TestBackend.texts(root).contains("粉丝 2\n已关注"));
        follow.performClick();
        TestBackend.await(() -> TestBackend.texts(root).contains("粉丝 1\n+ 关注"));

        // an entry opens its link, its action button the action's link
        ViewGroup entities = page.findViewById(R.id.layout_homepage_entities);
        // The first entry has an action button and the second hides its button.
        assertEquals(2, entities.getChildCount());
        entities.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the action
        // button's intent and not this one.
        assertEquals("https://www.example.com/master/9201/service/1", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        entities.getChildAt(0).findViewById(R.id.tv_entity_action).performClick();
        assertEquals("https://www.example.com/master/9201/order/1", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        assertEquals(View.GONE, entities.getChildAt(1).findViewById(R.id.tv_entity_action).getVisibility());

        // the avatar full size; the chat with the master's account
        page.findViewById(R.id.iv_homepage_avatar).performClick();
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(FactImgViewActivity.class.getName(), image.getComponent().getClassName());
        // The avatar URL put into the seed above is passed on as the first element of the "imgs"
        // list.
        assertEquals("https://static.example/avatar/9201.png", image.getStringArrayListExtra("imgs").get(0));
        page.findViewById(R.id.tv_homepage_chat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the master's NIM account, not the uid.
        assertEquals("anna9201", chat.getStringExtra("account"));

        // back to the top
        page.findViewById(R.id.scroll_homepage).scrollTo(0, 500);
        page.findViewById(R.id.iv_homepage_top).performClick();
        assertEquals(0, page.findViewById(R.id.scroll_homepage).getScrollY());

        // the menu reports the user
        page.findViewById(R.id.iv_homepage_menu).performClick();
        // The second menu row is picked first, then row 0 of whichever dialog is latest after
        // that, so the two picks must stay in this order.
        pick(1);
        pick(0);
        TestBackend.await(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedLoadOffersToLoadAgain() throws Exception {
        // The seed has no user 9299, so both the profile and the detail fail.
        Msg.start(TestBackend.seed());
        HomepageActivity page = open("9299");
        View refresh = page.findViewById(R.id.tv_homepage_refresh);
        // the profile's failure (the toast) and the detail's (the reload button) come in either order
        TestBackend.await(() -> refresh.getVisibility() == View.VISIBLE
                && "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The backend is restarted with the same seed plus user 9299 before refresh is tapped, so
        // the reload finds the user.
        JSONObject data = TestBackend.seed();
        data.getJSONArray("users").put(new JSONObject().put("uid", 9299).put("nickname", "新用户"));
        TestBackend.start(data);
        refresh.performClick();
        TestBackend.await(() -> TestBackend.texts(page.getWindow().getDecorView()).contains("新用户\n"));
        // A successful reload hides the reload button again.
        assertEquals(View.GONE, refresh.getVisibility());
    }
}
