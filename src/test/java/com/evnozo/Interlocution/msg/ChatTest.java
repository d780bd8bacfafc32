/*
 * Drives the chat screens against TestBackend and a simulated IM cloud that Msg starts: one test
 * walks the chats screen from login through contact list, unread count, history and recreation;
 * the other opens a chat tied to an order and checks its card, sending and receiving. Peers from
 * Msg.peer act as other IM accounts, and each condition that waits on a login or a delivery is
 * polled with TestBackend.await.
 */
package com.evnozo.Interlocution.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evnozo.Interlocution.AccompanyHistoryActivity;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.ChatMessageActivity;
import com.evnozo.Interlocution.IMChatActivity;
import com.evnozo.Interlocution.MasterOrderActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.netease.nimlib.sdk.NimCloud;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ChatTest {

    @Test
    public void theChatsScreenLogsInListsContactsAndOpensTheHistory() throws Exception {
        JSONObject data = TestBackend.seed();
        // Adds one more chat entry for user 9200 with account 9350 to the seeded history.
        data.getJSONArray("accompany_history").put(new JSONObject().put("uid", "9200").put("accid", "9350")
                .put("master_uid", "9350").put("type", "chat").put("time", 1734290000000L));
        Msg.start(data);
        ActivityController<ChatMessageActivity> controller = Robolectric.buildActivity(ChatMessageActivity.class).setup();
        ChatMessageActivity activity = controller.get();
        View title = activity.findViewById(R.id.tv_chatTitle);
        // The chats title stays GONE until a contact appears.
        assertEquals(View.GONE, title.getVisibility());
        TestBackend.awaitImLogin();
        // four masters in the history, three avatars
        LinearLayout avatars = activity.findViewById(R.id.avatarLayout);
        TestBackend.await(() -> avatars.getChildCount() == 3);

        // a message from a second account lists its sender, unread, until the chat is opened
        Msg.peer("9202").sendText("9200", "你好");
        View recent = activity.findViewById(R.id.fragment);
        // The contact line shows sender, text and an unread count of 1.
        TestBackend.await(() -> TestBackend.texts(recent).contains("9202: 你好 (1)"));
        assertEquals(View.VISIBLE, title.getVisibility());
        ListView contacts = (ListView) ((android.view.ViewGroup) recent).getChildAt(0);
        contacts.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("9202", chat.getStringExtra("account"));
        // The chats screen is paused while the chat opens and pauses, then resumed, so its list
        // must refresh with the unread count gone.
        controller.pause();
        Robolectric.buildActivity(IMChatActivity.class, chat).setup().pause();
        controller.resume();
        TestBackend.await(() -> TestBackend.texts(recent).contains("9202: 你好\n"));

        // the history lists every chat and call, and opens a chat with the master
        activity.findViewById(R.id.historyLayout).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(AccompanyHistoryActivity.class, history).setup().get();
        ListView list = page.findViewById(R.id.list_history);
        TestBackend.await(() -> list.getCount() == 5);
        assertTrue(TestBackend.texts(list).contains("塔罗师安娜\n通话 10:00"));
        // Position 1 must open a chat with that master's account.
        list.performItemClick(null, 1, 1);
        assertEquals("anna9201", shadowOf(page).getNextStartedActivity().getStringExtra("account"));

        // turned: one contact list, and the title still follows it
        ChatMessageActivity turned = controller.recreate().get();
        android.view.ViewGroup contacts2 = turned.findViewById(R.id.fragment);
        TestBackend.await(() -> TestBackend.texts(contacts2).contains("9202: 你好\n"));
        assertEquals(1, contacts2.getChildCount());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.tv_chatTitle).getVisibility());
    }

    @Test
    public void aChatAboutAnOrderSendsAndReceives() throws Exception {
        JSONObject data = TestBackend.seed();
        data.put("orders", new org.json.JSONArray().put(new JSONObject().put("id", "8001").put("uid", "9200")
                .put("kind", "master").put("price", 3000).put("original_price", 3000).put("status", 0)
                .put("service_id", "501").put("time", "2024-12-15 10:00")));
        Msg.start(data);
        NimCloud.Client master = Msg.peer("9350");
        // Sent before the app logs in, so it waits as an offline message.
        master.sendText("9200", "你好，我是青青");
        // A bare Activity only serves as the context that starts the chat; the intent it records
        // carries account 9350 and order 8001.
        Activity order = Robolectric.buildActivity(Activity.class).setup().get();
        IMChatActivity.start(order, "9350", "8001");
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        TestBackend.awaitImLogin();
        // opened before the IM login, the chat reads its messages once the login completes
        TestBackend.await(() -> NimCloud.app().getTotalUnreadCount() == 0);
        ListView list = chat.findViewById(R.id.list_chat);
        // the message sent while the app was offline, once
        assertEquals(1, list.getCount());
        assertTrue(TestBackend.texts(list).contains("你好，我是青青"));

        // the order's card: details folded until the toggle
        View card = chat.findViewById(R.id.request_layout);
        TestBackend.await(() -> TestBackend.texts(card).contains("塔罗感情咨询 30分钟"));
        // The price of 3000 must appear as ￥30, that is, divided by 100.
        assertTrue(TestBackend.texts(card).contains("￥30"));
        View desc = chat.findViewById(R.id.tv_request_desc);
        View toggle = chat.findViewById(R.id.tv_request_toggle);
        assertEquals(View.GONE, desc.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, desc.getVisibility());
        // Tapping the card opens the order screen with orderId 8001.
        card.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(MasterOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("8001", opened.getStringExtra("orderId"));

        // send: nothing typed, then a text; the master answers
        View send = chat.findViewById(R.id.btn_chat_send);
        send.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        EditText input = chat.findViewById(R.id.et_chat_input);
        input.setText("想问感情");
        // The sent text adds a second row, reaches the master, and clears the input.
        send.performClick();
        TestBackend.await(() -> list.getCount() == 2);
        assertEquals("想问感情", master.received().get(0).getContent());
        assertEquals("", input.getText().toString());
        master.sendText("9200", "好的");
        TestBackend.await(() -> list.getCount() == 3);
        // the chat joins the user's history
        TestBackend.await(() -> Msg.record("accompany_history", "accid", "9350") != null);
    }
}
