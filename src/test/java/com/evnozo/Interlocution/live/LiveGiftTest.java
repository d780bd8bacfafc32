package com.evnozo.Interlocution.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MVP.liveGift.View.LiveGiftBottomActivity;
import com.evnozo.Interlocution.MVP.liveGift.model.GiftState;
import com.evnozo.Interlocution.MVP.liveGift.presenter.GiftQueueManager;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Gifts: bought in the gift sheet and shown in the room; the banner queue's order and limits. */
@RunWith(AppTestRunner.class)
public class LiveGiftTest {

    @Test
    public void viewerBuysAGiftWithoutAnimationAndTheRoomShowsIt() throws Exception {
        LiveRig.start(LiveRig.seed(), 9403);
        LiveRig.Peer host = new LiveRig.Peer(9401, "live_9401");
        LiveRoomActivity room = LiveRig.enter("塔罗解读直播", "live_9401");
        room.findViewById(R.id.iv_gift).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(room).getNextStartedActivityForResult();
        LiveGiftBottomActivity sheet = Robolectric.buildActivity(LiveGiftBottomActivity.class, ask.intent).setup().get();
        TestBackend.await(() -> LiveRig.find(sheet.getWindow().getDecorView(), "玫瑰") != null);
        LiveRig.click(sheet, "玫瑰");
        sheet.findViewById(R.id.tv_send).performClick();
        TestBackend.await(sheet::isFinishing);
        shadowOf(room).receiveResult(ask.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());

        LiveMessage sent = host.await(16);
        assertEquals("玫瑰", sent.getGift().getName());
        assertEquals("", sent.getGift().getCartoonUrl());
        ViewGroup banners = room.findViewById(R.id.ll_gift);
        TestBackend.await(() -> banners.getChildCount() == 1);
        assertEquals("观众小白", ((TextView) banners.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, room.findViewById(R.id.svg_iv).getVisibility());
        assertTrue(LiveRig.chat(room).contains("送出 玫瑰"));

        LiveMessage received = LiveRig.message(16, 9402, 9402);
        received.setNickname("电台主播阿月");
        received.setGift(sent.getGift());
        host.send(received);
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return LiveRig.find(banners, "电台主播阿月") != null;
        });
    }

    @Test
    public void giftsShowInTurnAtMostThreeAtOnceEachForFiveSeconds() throws Exception {
        LinearLayout box = new LinearLayout(RuntimeEnvironment.getApplication());
        GiftQueueManager queue = new GiftQueueManager(box);
        queue.setSvgaView(new SVGAImageView(RuntimeEnvironment.getApplication()));
        queue.start3();
        for (int i = 0; i < 14; i++) {
            GiftState state = new GiftState();
            state.getRoom().setNickname("用户" + i);
            state.getGift().setCartoonUrl(i % 2 == 0 ? "" : "https://static.example/gift/heart.svga");
            queue.enqueueGift(state);
        }
        List<String> shown = new ArrayList<>();
        int most = 0;
        while (shown.size() < 14) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            most = Math.max(most, box.getChildCount());
            for (int i = 0; i < box.getChildCount(); i++) {
                String name = ((TextView) box.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
                if (!shown.contains(name)) {
                    shown.add(name);
                }
            }
        }
        assertEquals(14, shown.size());
        for (int i = 0; i < 14; i++) {
            assertEquals("用户" + i, shown.get(i));
        }
        assertEquals(3, most);
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, box.getChildCount());
    }
}
