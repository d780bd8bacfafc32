package com.evnozo.Interlocution.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.LiveChatActivity;
import com.evnozo.Interlocution.LiveListActivity;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.service.RTMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A viewer's room: entering from the app's start, follow, chat, hearts, leaving; the host's mute and kick. */
@RunWith(AppTestRunner.class)
public class LiveRoomTest {

    @Test
    public void viewerEntersFromTheLiveTabFollowsChatsSendsHeartsAndLeaves() throws Exception {
        LiveRig.start(LiveRig.seed(), 9403);
        LiveRig.Peer host = new LiveRig.Peer(9401, "live_9401");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        Intent service;
        do {
            service = shadowOf(main.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(RTMService.class.getName()));
        Robolectric.buildService(RTMService.class, service).create().startCommand(0, 1);
        main.findViewById(R.id.bottom_birth_layout).performClick();
        TestBackend.await(() -> LiveRig.find(main.getWindow().getDecorView(), "塔罗解读直播") != null);
        LiveRig.click(main, "塔罗解读直播");
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("观众小白", host.await(9).getNickname());
        assertEquals("主播小星", text(room, R.id.tv_anchorName));
        assertEquals("欢迎来到直播间，连麦前请先阅读连麦须知", text(room, R.id.tv_notice));
        assertEquals("1", text(room, R.id.tv_num));

        room.findViewById(R.id.tv_follow).performClick();
        assertEquals(9401, host.await(3).getToUid());
        assertTrue(room.findViewById(R.id.tv_followed).isShown());

        say(room, "你是傻瓜");
        assertEquals("你是**", host.await(0).getContent());
        TestBackend.await(() -> LiveRig.chat(room).contains("观众小白：你是**"));

        room.findViewById(R.id.rootLayout).performClick();
        host.await(2);
        assertEquals("观众小白", text(room, R.id.tv_starName));

        room.findViewById(R.id.iv_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(room::isFinishing);
        assertEquals(LiveListActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostMutesUnmutesAndKicksOnlyTheViewerNamed() throws Exception {
        LiveRig.start(LiveRig.seed(), 9403);
        LiveRig.Peer host = new LiveRig.Peer(9401, "live_9401");
        LiveRoomActivity room = LiveRig.enter("塔罗解读直播", "live_9401");
        host.await(9);
        host.send(LiveRig.message(11, 9401, 9403));
        say(room, "一");
        host.send(LiveRig.message(13, 9401, 9403));
        host.send(LiveRig.message(11, 9401, 9404));
        host.send(LiveRig.message(12, 9401, 9404));
        say(room, "二");
        assertEquals("二", host.await(0).getContent());
        assertEquals(1, host.got.stream().filter(m -> m.getType() == 0).count());

        host.send(LiveRig.message(12, 9401, 9403));
        TestBackend.await(room::isFinishing);
        assertEquals("您已被主播踢出直播间", ShadowToast.getTextOfLatestToast());
    }

    /** Types text in the chat input the room opens, and sends it. */
    static void say(LiveRoomActivity room, String text) {
        TestBackend.await(() -> true);
        room.findViewById(R.id.tv_chat).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(room).getNextStartedActivityForResult();
        LiveChatActivity input = Robolectric.buildActivity(LiveChatActivity.class, ask.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
        shadowOf(room).receiveResult(ask.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    static String text(LiveRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
