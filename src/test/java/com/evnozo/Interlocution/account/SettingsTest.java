/*
 * Tests of settings screens beyond the account. They cover binding WeChat and following its
 * account for the birthday group, the notification settings' links, paged feedback, and the care
 * list. Each signs in or starts the seeded backend, then drives the screens through
 * AccountTestBase. Timers, pauses and results are pushed on by hand with the main looper, the
 * activity controller and receiveResult.
 */
package com.evnozo.Interlocution.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AddCareFriendActivity;
import com.evnozo.Interlocution.BirthgroupWeixinActivity;
import com.evnozo.Interlocution.CareListActivity;
import com.evnozo.Interlocution.FeedbackActivity;
import com.evnozo.Interlocution.MySettingActivity;
import com.evnozo.Interlocution.NotifySettingActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** WeChat birthday group, notification settings, feedback and the care list. */
public class SettingsTest extends AccountTestBase {

    @Test
    public void bindingWeixinForTheBirthdayGroupEndsOnceTheAccountIsFollowed() {
        signIn(null, 20002);
        BirthgroupWeixinActivity group = open(BirthgroupWeixinActivity.class);
        click(group, R.id.ll_weixin_bound);
        // WeChat is not installed under Robolectric, so tapping shows this toast. The test then
        // supplies WeChat's reply itself.
        assertEquals("尚未安装微信", toast());
        weixinReplies("wx-code-002");
        awaitToast("关注公众号成功");
        assertTrue(group.isFinishing());
        // Binding shows the follow button, and the openid ends up stored as 20002's binding.
        assertEquals(View.VISIBLE, group.findViewById(R.id.tv_concern_wx).getVisibility());
        assertEquals("wx-openid-002", bindings(20002).optJSONObject(0).optString("account"));
    }

    @Test
    public void followingCountsDownOpensWeixinAndChecksTheFollowOnReturn() {
        JSONObject data = TestBackend.seed();
        // User 20001 is marked as following, so the check on return succeeds.
        user(data, 20001).put("weixin_subscribe", 1);
        signIn(data, 20001);
        ActivityController<BirthgroupWeixinActivity> controller = Robolectric.buildActivity(BirthgroupWeixinActivity.class).setup();
        BirthgroupWeixinActivity group = controller.get();
        click(group, R.id.tv_concern_wx);
        // Running five seconds of main-thread time lets the countdown finish. The clipboard then
        // holds the account name to search, and WeChat's launcher screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("塔罗牌情感问答", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stands in for coming back from WeChat, which triggers the follow
        // check.
        controller.pause().resume();
        awaitToast("关注公众号成功");
        assertTrue(group.isFinishing());
    }

    @Test
    public void notifySettingsOpenTheGuideAndGoBackToTheReminders() {
        start(null);
        MySettingActivity settings = open(MySettingActivity.class);
        click(settings, R.id.setting_notify);
        NotifySettingActivity notify = next(settings);
        click(notify, R.id.ll_open_lock);
        assertEquals(".WebBrowserActivity", nextStarted(notify));
        notify.onBackPressed();
        // Back from notification settings opens the reminder settings and finishes this screen.
        assertEquals(".RemindSettingActivity", nextStarted(notify));
        assertTrue(notify.isFinishing());
    }

    @Test
    public void feedbackLoadsTheLatestPagesBackAndSends() {
        JSONObject data = TestBackend.seed();
        // Adds 22 older feedback entries for 20001, with ids 1 to 22.
        for (int id = 1; id <= 22; id++) {
            data.getJSONArray("feedbacks").put(new JSONObject().put("id", id).put("uid", 20001).put("content", "旧反馈" + id));
        }
        signIn(data, 20001);
        MySettingActivity settings = open(MySettingActivity.class);
        click(settings, R.id.setting_feedback);
        FeedbackActivity feedback = next(settings);
        IRecyclerView list = feedback.findViewById(R.id.recyclerview);
        // The first load shows 20 items. A pull to refresh then loads earlier entries, and the
        // count reaches 25.
        await(() -> list.getIAdapter().getItemCount() == 20);
        list.setRefreshing(true);
        await(() -> list.getIAdapter().getItemCount() == 25 && !list.isRefreshing());
        // a refresh that fails ends too
        offline(true);
        list.setRefreshing(true);
        await(() -> !list.isRefreshing());
        offline(false);

        data.getJSONArray("feedbacks").put(new JSONObject().put("id", 104).put("uid", 20001).put("reply", true).put("content", "已处理"));
        // Restarting the backend with a newly added reply gives the scroll-to-end load one more
        // item.
        start(data);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the last row and reporting the idle scroll state triggers the load of newer
        // entries.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> list.getIAdapter().getItemCount() == 26);

        type(feedback, R.id.input, "希望增加夜间模式");
        click(feedback, R.id.send);
        awaitToast("发送成功，感谢您的意见");
        // The sent message is added to the list by the time the toast shows, so no wait is needed.
        assertEquals(27, list.getIAdapter().getItemCount());
    }

    @Test
    public void addingACareFriendReloadsTheCareList() {
        signIn(null, 20001);
        CareListActivity care = open(CareListActivity.class);
        RecyclerView list = care.findViewById(R.id.recyclerview);
        // User 20001 starts with two care friends.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        shadowOf(care).clickMenuItem(2);
        // peek leaves the intent in the queue, so next can still build AddCareFriendActivity from
        // it.
        ShadowActivity.IntentForResult add = shadowOf(care).peekNextStartedActivityForResult();
        AddCareFriendActivity friend = next(care);
        type(friend, R.id.inputName, "外婆");
        click(friend, R.id.tvBirth);
        pickDate(1950, 10, 1);
        click(friend, R.id.confirm);
        await(friend::isFinishing);
        // The result is handed back by hand because the two activities were built separately.
        // Receiving it makes the care list reload to three entries.
        shadowOf(care).receiveResult(add.intent, Activity.RESULT_OK, null);
        await(() -> list.getAdapter().getItemCount() == 3);
    }
}
