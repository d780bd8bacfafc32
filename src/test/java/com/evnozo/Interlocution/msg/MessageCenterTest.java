/*
 * Robolectric tests of the message center list: paging older messages while scrolling,
 * pull-to-refresh, unread badges, row clicks, and an entry view that mixes backend messages with
 * rows built from stored preferences. open resolves a deep link to the activity the way a
 * notification's default link would. rows reads every row's title after the refresh header,
 * marking unread rows with " *". drag feeds raw touch events for the pull gesture. The tests wait
 * on list counts because the backend answers asynchronously.
 */
package com.evnozo.Interlocution.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.ChatMessageActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.MessageCenterActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.WebBrowserActivity;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MessageCenterTest {

    /** The center as a link opens it (a notification's default link). */
    private static MessageCenterActivity open(String link) {
        // The link resolves through the manifest's intent filters. The assert checks that it maps
        // to MessageCenterActivity before the activity is built with that explicit component.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(MessageCenterActivity.class.getName(), target.getClassName());
        return Robolectric.buildActivity(MessageCenterActivity.class, intent.setComponent(target)).setup().get();
    }

    /** Each row's title, with " *" when it shows the unread badge. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the refresh header, so index 0 of the result is adapter position 1,
        // the chat row.
        for (int i = 1; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter instead of read from visible children, so rows
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.title)).getText()
                    + (row.findViewById(R.id.info_new).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return rows;
    }

    private static void drag(ListView list, int action, float y) {
        // x stays at 100 and only y changes, so the gesture is a vertical drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void theCenterPagesOlderMessagesByTimeAndOpensEachRow() throws Exception {
        JSONObject data = TestBackend.seed();
        data.getJSONArray("message_center").getJSONObject(0).put("link", "https://www.example.com/notice/1");
        Msg.start(data);
        // Count 11 set to 2 gives the chat row its unread badge.
        MyApplication.getInstance().setNoticeCount(11, 2);
        MessageCenterActivity activity = open("interlocution://messagecenter");
        assertEquals("我的消息", activity.getTitle());
        ListView list = activity.findViewById(R.id.listView);
        // the refresh header, the chat row and the latest 15 messages, unread
        TestBackend.await(() -> list.getCount() == 17);
        assertFalse(TestBackend.texts(list).contains("正在刷新"));
        assertEquals("聊天信息 *", rows(list).get(0));
        assertEquals("系统通知 *", rows(list).get(1));
        // Index 15 is the last of the 15 messages, since the chat row takes index 0.
        assertEquals("公告 12 *", rows(list).get(15));

        // scrolling to the end asks for the messages older than the oldest shown: the last 6,
        // older than the newest seen, so read
        TestBackend.await(() -> {
            // Scrolls a bit on each poll until loading more is triggered; 23 = 17 + 6 older
            // messages.
            list.scrollListBy(30);
            return list.getCount() == 23;
        });
        assertEquals("公告 13", rows(list).get(16));
        assertEquals("公告 18", rows(list).get(21));

        // a pull from the top refreshes; the rows now read
        TestBackend.await(() -> {
            // The list must be back at the top before a pull can count as a refresh.
            list.scrollListBy(-300);
            return list.getFirstVisiblePosition() == 0;
        });
        // Down at y 10, move to 300 and up at 300: a 290-pixel pull.
        drag(list, MotionEvent.ACTION_DOWN, 10);
        drag(list, MotionEvent.ACTION_MOVE, 300);
        drag(list, MotionEvent.ACTION_UP, 300);
        assertTrue(TestBackend.texts(list).contains("正在刷新"));
        // After the refresh the rows show as read, and the list keeps all 23 rows.
        TestBackend.await(() -> rows(list).get(1).equals("系统通知"));
        assertEquals(23, list.getCount());

        // the chat row opens the chats and clears their count; a message opens its link
        list.performItemClick(null, 1, 1);
        assertEquals(ChatMessageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MyApplication.getInstance().getNoticeCount(11));
        assertEquals("聊天信息", rows(list).get(0));
        // Position 2 is the first message, whose link was set in the seed.
        list.performItemClick(null, 2, 2);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://www.example.com/notice/1", link.getStringExtra("url"));
    }

    @Test
    public void anEntryListsItsOwnMessagesAndTheStoredRowsUnreadUntilSeen() throws Exception {
        JSONObject data = TestBackend.seed();
        for (String title : new String[]{"同类 旧", "同类 新"}) {
            // Two messages of type 50 for entry 2 and user 9200, differing only in time. Only the
            // newer one should be listed.
            data.getJSONArray("message_center").put(new JSONObject().put("type", 50).put("entry", 2).put("uid", 9200)
                    .put("title", title).put("content", "").put("time", title.endsWith("旧") ? 1734291000000L : 1734292000000L));
        }
        Msg.start(data);
        // These stored values produce the consult row and the forum row (count 3) beside the
        // backend's messages.
        RuntimeEnvironment.getApplication().getSharedPreferences("interlocution", 0).edit().putBoolean("consult_message", true)
                .putString("forum_notices", "[{}]").putInt("forum_notice_count", 3).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class).putExtra("entry", 2);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        assertEquals("私信", activity.getTitle());
        ListView list = activity.findViewById(R.id.listView);
        // 6 = the header + 5 rows.
        TestBackend.await(() -> list.getCount() == 6);
        // the user's own letter only (another user's is not listed), unread the first time; of two
        // messages of one type, the newer
        assertTrue(TestBackend.texts(list).contains("陪伴师小月给你发来一条私信"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("私信 *", "同类 新 *", "咨询消息 *", "社区消息 *", "聊天信息")));
        // The adapter position is the rows index + 1 because of the header.
        list.performItemClick(null, rows.indexOf("社区消息 *") + 1, 0);
        assertEquals(0, PrefUtils.getForumNoticeCount(activity));
        // A second screen with the same intent: the letter is now read and the forum row is read
        // because its count was cleared, while the consult row is still unread.
        MessageCenterActivity again = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ListView list2 = again.findViewById(R.id.listView);
        TestBackend.await(() -> list2.getCount() == 6);
        assertTrue(rows(list2).containsAll(Arrays.asList("私信", "咨询消息 *", "社区消息")));

        // opened from a notification with no main screen: back goes to the main screen
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
