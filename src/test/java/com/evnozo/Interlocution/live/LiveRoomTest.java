/*
 * Drives the live-room screens end to end under Robolectric against a local test backend, using
 * the helpers from LiveRig and TestBackend. Most tests seed backend data, start it for one
 * signed-in uid, open a room, and play the other side through a Peer that sends LiveMessage
 * objects and awaits them by a type number. Time-dependent UI is moved on by idling the main
 * looper, and conditions are polled with await rather than asserted once. Two tests drive
 * GiftQueueManager directly on a bare LinearLayout. Others join extra RTC engines to the channel
 * to observe audio events, and the private helpers at the end share the link-mic and recharge
 * steps.
 */
package com.evnozo.Interlocution.live;

import static com.evnozo.Interlocution.TestBackend.await;
import static com.evnozo.Interlocution.live.LiveRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.LiveListActivity;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MVP.giveFreeTime.View.GiveTimeUserListActivity;
import com.evnozo.Interlocution.MVP.liveGift.View.LiveGiftBottomActivity;
import com.evnozo.Interlocution.MVP.liveGift.model.GiftState;
import com.evnozo.Interlocution.MVP.liveGift.presenter.GiftQueueManager;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.MarkVoiceActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.evnozo.Interlocution.entity.MarkNickName;
import com.evnozo.Interlocution.service.RTMService;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.opensource.svgaplayer.SVGAImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmHub;

/** The live rooms: the list; a viewer's room, gifts and link-mic; the anchor's controls; remark names. */
@RunWith(AppTestRunner.class)
public class LiveRoomTest {

    @Test
    public void listPagesRefreshesShowsBannerEmptyAndOfflineAndGoesBack() throws Exception {
        JSONObject data = seed();
        JSONArray rooms = data.getJSONArray("live_rooms");
        for (int i = 0; i < 9; i++) {
            // Each copy of the second seeded room goes through a toString round trip, so it is a
            // separate JSONObject and giving it its own channel leaves the original untouched; the
            // nine copies give the list enough rooms to need a second page.
            rooms.put(new JSONObject(rooms.getJSONObject(1).toString()).put("channel", "more" + i));
        }
        start(data, 9403);
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        IRecyclerView icv = list.findViewById(R.id.icv);
        // The first page must hold exactly ten items and show the banner before paging starts; one
        // more load adds a single item.
        await(() -> icv.getIAdapter().getItemCount() == 10 && list.findViewById(R.id.bannerLayout).isShown());
        list.onLoadMore();
        await(() -> icv.getIAdapter().getItemCount() == 11);
        list.onLoadMore();
        // A third load finds nothing more, and this is reported only by a toast.
        await(() -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast()));
        // Restarting the backend with an empty room list makes the next refresh show the no-data
        // view; the wait also needs the refreshing flag cleared, so a refresh that never completes
        // fails here.
        TestBackend.start(data.put("live_rooms", new JSONArray()));
        icv.setRefreshing(true);
        await(() -> list.findViewById(R.id.ll_no_data).isShown() && !icv.isRefreshing());
        // Pointing the API at port 1 on localhost and clearing the active network makes the next
        // refresh fail, which must show the offline view and hide the no-data one.
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:1/");
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.onRefresh();
        await(() -> list.findViewById(R.id.ll_noInternet).isShown() && !list.findViewById(R.id.ll_no_data).isShown());

        // Back on the list finishes it and starts the main frame screen.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertEquals(MainFrameActivity.class.getName(), started(list));
    }

    @Test
    public void viewerEntersFromTheLiveTabFollowsChatsSendsHeartsAndLeaves() throws Exception {
        // Robolectric records started services without running them, so the RTM service the main
        // screen starts has to be created and started by hand.
        start(seed(), 9403);
        Peer host = new Peer(9401, "live_9401");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        // Skips any other started services until the RTM one; getNextStartedService returns null
        // once the queue is empty, so this throws if RTMService was never started.
        while (!service.getComponent().getClassName().equals(RTMService.class.getName())) {
            service = shadowOf(main.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(RTMService.class, service).create().startCommand(0, 1);
        main.findViewById(R.id.bottom_birth_layout).performClick();
        await(() -> find(main.getWindow().getDecorView(), "塔罗解读直播") != null);
        click(main, "塔罗解读直播");
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Entering must make the room send the host a type-9 message carrying the viewer's
        // nickname, and the header must show the anchor, the notice and a count of 1.
        assertEquals("观众小白", host.await(9).getNickname());
        assertEquals("主播小星", text(room, R.id.tv_anchorName));
        assertEquals("欢迎来到直播间，连麦前请先阅读连麦须知", text(room, R.id.tv_notice));
        assertEquals("1", text(room, R.id.tv_num));
        room.findViewById(R.id.tv_follow).performClick();
        assertEquals(9401, host.await(3).getToUid());
        assertTrue(room.findViewById(R.id.tv_followed).isShown());
        say(room, "你是傻瓜");
        // The sent text reaches the host with two characters replaced by asterisks, and the local
        // chat shows the same masked line.
        assertEquals("你是**", host.await(0).getContent());
        await(() -> chat(room).contains("观众小白：你是**"));
        // Tapping the room's root layout sends the host a type-2 message and puts the sender's
        // name in the star banner.
        room.findViewById(R.id.rootLayout).performClick();
        host.await(2);
        assertEquals("观众小白", text(room, R.id.tv_starName));
        // another viewer's star shows once the first has slid in and faded out
        LiveMessage star = message(2, 9404, 9401);
        star.setNickname("观众阿黑");
        host.send(star);
        // Each poll moves the main looper clock by 100 ms, so the first banner can slide in and
        // fade and the queued one can take its place.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(room, R.id.tv_starName).equals("观众阿黑");
        });

        // the close button and Back ask first, with both buttons shown: the negative one stays, the positive one leaves
        room.findViewById(R.id.iv_close).performClick();
        AlertDialog stay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(stay.getButton(DialogInterface.BUTTON_POSITIVE).isShown() && stay.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        stay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !stay.isShowing());
        assertFalse(room.isFinishing());
        // Back goes through the same confirmation; its positive button finishes the room and opens
        // the list.
        room.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(room::isFinishing);
        assertEquals(LiveListActivity.class.getName(), started(room));
    }

    @Test
    public void hostMutesUnmutesAndKicksOnlyTheViewerNamed() throws Exception {
        start(seed(), 9403);
        Peer host = new Peer(9401, "live_9401");
        LiveRoomActivity room = enter("塔罗解读直播", "live_9401");
        host.await(9);
        host.send(message(11, 9401, 9403));
        // Said after a type-11 message aimed at this viewer, so it must never reach the host.
        say(room, "一");
        // Type 13 to this viewer lifts that; 11 and 12 aimed at uid 9404 must leave this room open
        // and able to chat.
        host.send(message(13, 9401, 9403));
        host.send(message(11, 9401, 9404));
        host.send(message(12, 9401, 9404));
        say(room, "二");
        assertEquals("二", host.await(0).getContent());
        // Exactly one type-0 message arrives in all, the second line, which shows the first one
        // was held back.
        assertEquals(1, host.got.stream().filter(m -> m.getType() == 0).count());
        // Type 12 aimed at this viewer finishes the room with a toast.
        host.send(message(12, 9401, 9403));
        await(room::isFinishing);
        assertEquals("您已被主播踢出直播间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerBuysAGiftWithoutAnimationAndTheRoomShowsIt() throws Exception {
        start(seed(), 9403);
        Peer host = new Peer(9401, "live_9401");
        LiveRoomActivity room = enter("塔罗解读直播", "live_9401");
        // The gift sheet is started for a result; the test builds it from the captured intent and
        // hands its result back with receiveResult, because Robolectric does not pass results
        // between activities on its own.
        room.findViewById(R.id.iv_gift).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(room).getNextStartedActivityForResult();
        LiveGiftBottomActivity sheet = Robolectric.buildActivity(LiveGiftBottomActivity.class, ask.intent).setup().get();
        await(() -> find(sheet.getWindow().getDecorView(), "玫瑰") != null);
        click(sheet, "玫瑰");
        sheet.findViewById(R.id.tv_send).performClick();
        await(sheet::isFinishing);
        shadowOf(room).receiveResult(ask.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());

        LiveMessage sent = host.await(16);
        // The chosen gift has an empty cartoon URL; it must show a banner and a chat line, while
        // after three seconds of looper time svg_iv is still GONE.
        assertEquals("", sent.getGift().getCartoonUrl());
        ViewGroup banners = room.findViewById(R.id.ll_gift);
        await(() -> find(banners, "观众小白") != null && find(banners, "送给主播") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, room.findViewById(R.id.svg_iv).getVisibility());
        assertTrue(chat(room).contains("送出 玫瑰"));
        // A gift sent by uid 9402 and relayed by the host must also get its own banner.
        LiveMessage received = message(16, 9402, 9402);
        received.setNickname("电台主播阿月");
        received.setGift(sent.getGift());
        host.send(received);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(banners, "电台主播阿月") != null;
        });
    }

    @Test
    public void giftsShowInTurnAtMostThreeAtOnceEachForFiveSeconds() throws Exception {
        LinearLayout box = new LinearLayout(RuntimeEnvironment.getApplication());
        GiftQueueManager queue = new GiftQueueManager(box);
        queue.setSvgaView(new SVGAImageView(RuntimeEnvironment.getApplication()));
        queue.start();
        // Fourteen gifts alternate between an empty and a set cartoon URL, so banners and
        // animations interleave.
        for (int i = 0; i < 14; i++) {
            GiftState state = new GiftState();
            state.getUser().setNickname("用户" + i);
            state.getGift().setCartoonUrl(i % 2 == 0 ? "" : "https://static.example/gift/heart.svga");
            queue.enqueueGift(state);
        }
        List<String> shown = new ArrayList<>();
        int most = 0;
        // Polls in 100 ms looper steps until all fourteen names have appeared; each new name must
        // be the next in enqueue order, and the highest child count seen is kept. This loops
        // forever if a banner never shows.
        while (shown.size() < 14) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            most = Math.max(most, box.getChildCount());
            for (int i = 0; i < box.getChildCount(); i++) {
                String name = ((TextView) box.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
                if (!shown.contains(name)) {
                    assertEquals("用户" + shown.size(), name);
                    shown.add(name);
                }
            }
        }
        assertEquals(3, most);
        // Both clocks are moved, five real seconds by sleeping and then three looper seconds,
        // after which no banner may remain.
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void releasedGiftQueueStaysStoppedWhenItsAnimationEnds() {
        SVGAImageView svga = new SVGAImageView(RuntimeEnvironment.getApplication());
        svga.setVisibility(View.GONE);
        GiftQueueManager queue = new GiftQueueManager(new LinearLayout(RuntimeEnvironment.getApplication()));
        queue.setSvgaView(svga);
        queue.start();
        GiftState state = new GiftState();
        state.getGift().setCartoonUrl("https://static.example/gift/heart.svga");
        queue.enqueueGift(state);
        // Runs main-looper tasks one at a time until the animation view turns visible, so release
        // happens mid-animation; this never ends if the view never shows.
        while (svga.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // After release, three looper seconds must neither bring the view back nor leave any task
        // queued: a next scheduled time of zero means the main looper has nothing pending.
        queue.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, svga.getVisibility());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void viewerLinksMutesAndHangsUpToTheRating() throws Exception {
        start(seed(), 9403);
        Peer host = new Peer(9401, "live_9401");
        List<String> heard = new ArrayList<>();
        // A second engine joined as uid 9401 records each mute change it hears as "uid muted", for
        // example "9403 true".
        RtcEngine anchor = engine(9401, new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                heard.add(uid + " " + muted);
            }
        });
        LiveRoomActivity room = enter("塔罗解读直播", "live_9401");
        // A type-6 message with link uid 9404 shows another viewer in the link slot, and tapping
        // the slot opens the kick dialog with that viewer's name; type 7 from 9404 hides the slot
        // again.
        LiveMessage other = message(6, 9404, 0);
        other.setLinkUid(9404);
        other.setLinkAvatar("https://thirdwx.qlogo.cn/9404.png");
        host.send(other);
        await(() -> room.findViewById(R.id.lmUserLayout).isShown());
        room.findViewById(R.id.lmUserLayout).performClick();
        assertEquals("观众阿黑", text(dialog(R.id.btn_kick), R.id.tv_name));
        dialog(R.id.btn_kick).dismiss();
        host.send(message(7, 9404, 0));
        await(() -> !room.findViewById(R.id.lmUserLayout).isShown());

        askToLink(room);
        // The viewer's own request reaches the host as type 6 with link uid 9403, and the timer
        // starts counting from 00:0x.
        assertEquals(9403, host.await(6).getLinkUid());
        await(() -> text(room, R.id.tv_lmState).startsWith("00:0"));
        room.findViewById(R.id.iv_dis_audio).performClick();
        await(() -> heard.contains("9403 true"));
        // A type-15 sync of 720 seconds moves the timer to 12 minutes (720 / 60), so it then reads
        // 12:xx.
        LiveMessage sync = message(15, 9401, 9403);
        sync.setLinkDuration(720);
        host.send(sync);
        await(() -> text(room, R.id.tv_lmState).startsWith("12:"));
        // Clears earlier starts so the peek below sees only what hang-up opens.
        shadowOf(room).clearNextStartedActivities();
        room.findViewById(R.id.tv_hangup).performClick();
        host.await(7);
        await(() -> shadowOf(room).peekNextStartedActivity() != null);
        // Hang-up sends type 7 and opens the rating screen with a duration of at least the synced
        // 720 seconds.
        assertTrue(shadowOf(room).peekNextStartedActivity().getIntExtra("duration", 0) >= 720);
        assertEquals(MarkVoiceActivity.class.getName(), started(room));
    }

    @Test
    public void shortOfMoneyRechargesWarnsAt180sAndStopsAtZero() throws Exception {
        JSONObject data = seed();
        // No balance and no free link seconds make the link request end at the no-money dialog.
        JSONObject me = user(data, 9403).put("balance", 0).put("link_free_seconds", 0);
        start(data, 9403);
        Peer host = new Peer(9401, "live_9401");
        LiveRoomActivity room = enter("塔罗解读直播", "live_9401");
        askToLink(room);
        Dialog noMoney = dialog(R.id.tv_hinth);
        assertEquals("余额不足，充值后才能连麦", text(noMoney, R.id.tv_hinth));
        // Changed before pay, whose backend restart serves the new value; 181 is one above the 180
        // named in the test, so soon after linking the same dialog must reopen with the warning
        // text.
        me.put("link_free_seconds", 181);
        pay(room, noMoney, 2, data);
        host.await(6);
        await(() -> noMoney.isShowing() && text(noMoney, R.id.tv_hinth).equals("为了避免连麦中断快去充值吧!"));
        // With 2 free seconds the link runs out almost at once: the host gets type 7, a toast
        // reports the balance gone, and the link layout is hidden.
        me.put("link_free_seconds", 2);
        pay(room, noMoney, 3, data);
        host.await(7);
        assertEquals("余额不足了～", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, room.findViewById(R.id.lmLayout).getVisibility());
    }

    @Test
    public void hostGreetsMutesKicksChecksQualityBeautyGivesMinutes() throws Exception {
        // Two seeded viewers of live_9401 make the user list sent to an entering viewer hold two
        // users.
        JSONObject data = seed().put("live_viewers", new JSONArray().put(new JSONObject().put("channel", "live_9401").put("uid", "9403"))
                .put(new JSONObject().put("channel", "live_9401").put("uid", "9404")));
        start(data, 9401);
        LiveRoomActivity room = enter("塔罗解读直播", "live_9401");
        Peer viewer = new Peer(9403, "live_9401");
        // Here the test plays the viewer: its type-9 entry must be answered with a type-10 user
        // list and a type-5 notice, and the room shows the name in the enter banner and in chat.
        LiveMessage enter = message(9, 9403, 9403);
        enter.setNickname("观众小白");
        viewer.send(enter);
        assertEquals(2, viewer.await(10).getUsers().size());
        assertEquals("欢迎来到直播间，连麦前请先阅读连麦须知", viewer.await(5).getContent());
        await(() -> text(room, R.id.tv_enterUser).equals("观众小白") && chat(room).contains("观众小白"));
        RecyclerView viewers = room.findViewById(R.id.list_viewer);
        // Opens the first viewer's dialog three times: the mute button twice, expected as types 11
        // then 13, then kick as type 12; each must reach uid 9403.
        for (int type : new int[]{11, 13, 12}) {
            viewers.getChildAt(0).performClick();
            dialog(R.id.btn_kick).findViewById(type == 12 ? R.id.btn_kick : R.id.btn_mute).performClick();
            assertEquals(9403, viewer.await(type).getToUid());
        }

        // An engine for 9403 joins with its microphone muted, and the quality check dialog must
        // then show tv_disable_status.
        engine(9403, new IRtcEngineEventHandler() {
        }).muteLocalAudioStream(true);
        room.findViewById(R.id.tv_rtc_check).performClick();
        Dialog quality = dialog(R.id.tv_disable_status);
        await(() -> quality.findViewById(R.id.tv_disable_status).isShown());

        room.findViewById(R.id.tv_beauty).performClick();
        await(() -> room.getSupportFragmentManager().findFragmentByTag("LiveBeautyDialog") != null);
        View beauty = room.getSupportFragmentManager().findFragmentByTag("LiveBeautyDialog").getView();
        ((SeekBar) beauty.findViewById(R.id.seek_lightening)).setProgress(60);
        beauty.findViewById(R.id.iv_close).performClick();
        assertEquals(0.6f, PrefUtils.getLighteningLevel(), 0.001f);

        room.findViewById(R.id.tv_give).performClick();
        GiveTimeUserListActivity give = Robolectric.buildActivity(GiveTimeUserListActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        View screen = give.getWindow().getDecorView();
        // The give-time list starts with both viewers and a 60-minute entry; searching narrows it
        // to the matching viewer.
        await(() -> find(screen, "观众阿黑") != null && find(screen, "60分钟") != null);
        ((EditText) give.findViewById(R.id.tv_edit_search)).setText("小白");
        give.findViewById(R.id.tv_search).performClick();
        await(() -> find(screen, "观众阿黑") == null && find(screen, "观众小白") != null);
        ((View) find(screen, "观众小白").getParent()).findViewById(R.id.tv_give).performClick();
        Dialog minutes = dialog(R.id.et_time);
        ((EditText) minutes.findViewById(R.id.et_time)).setText("5");
        minutes.findViewById(R.id.btn_give).performClick();
        // Giving 5 minutes sends type 14 carrying 5, and the list then shows 55 (60 - 5).
        assertEquals(5, viewer.await(14).getGiveTime());
        await(() -> find(screen, "55分钟") != null);

        // a viewer's gift: the host's banner says it is for the host
        LiveMessage gift = message(16, 9403, 9403);
        gift.setNickname("观众小白");
        gift.setGift(new LiveMessage.GiftInfo());
        viewer.send(gift);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(room.findViewById(R.id.ll_gift), "送给您") != null;
        });
    }

    @Test
    public void hostRemarksLinkedViewerAndSyncedRemarksShowInChat() throws Exception {
        JSONObject data = seed();
        // A seeded remark maps uid 9404 to a nickname for host 9401, so 9404's chat lines must use
        // it.
        data.getJSONArray("live_remarks").put(new JSONObject().put("uid", "9401").put("user_id", 9404).put("nickname", "夜猫子"));
        start(data, 9401);
        LiveRoomActivity room = enter("塔罗解读直播", "live_9401");
        Peer viewer = new Peer(9403, "live_9401");
        LiveMessage link = message(6, 9403, 0);
        link.setLinkUid(9403);
        link.setNickname("观众小白");
        viewer.send(link);
        // A type-6 link from 9403 shows the linked viewer's name and the edit icon for the remark.
        await(() -> room.findViewById(R.id.iv_my_edit).isShown());
        assertEquals("观众小白", text(room, R.id.tv_name_chating));
        room.findViewById(R.id.iv_my_edit).performClick();
        Dialog edit = dialog(R.id.edt_content);
        ((EditText) edit.findViewById(R.id.edt_content)).setText("老朋友");
        edit.findViewById(R.id.btn_edit).performClick();
        // The saved remark is stored in LitePal under useId 9403; the wait for 9404's row means
        // the seeded remark has been stored locally as well.
        await(() -> !LitePal.where("useId = ?", "9404").find(MarkNickName.class).isEmpty());
        assertEquals("老朋友", LitePal.where("useId = ?", "9403").find(MarkNickName.class).get(0).getNickname());

        LiveMessage hello = message(0, 9403, 0);
        hello.setNickname("观众小白");
        hello.setContent("晚上好");
        viewer.send(hello);
        // The same message object is resent by a second peer with fromUid changed, so each
        // sender's line must use its own remark.
        hello.setFromUid(9404);
        new Peer(9404, "live_9401").send(hello);
        await(() -> chat(room).contains("老朋友：晚上好") && chat(room).contains("夜猫子：晚上好"));
    }

    private static String started(Activity activity) {
        // Removes the next started activity from Robolectric's queue, so two calls read two
        // different starts; it throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Another broadcaster in the RTC channel of live_9401. */
    private static RtcEngine engine(int uid, IRtcEngineEventHandler handler) {
        RtcEngine engine = RtmHub.newRtcEngine(handler);
        engine.setChannelProfile(1);
        engine.setClientRole(1);
        // Joins live_9401 under the given uid with no token.
        engine.joinChannel(null, "live_9401", "", uid);
        return engine;
    }

    /** The link rules (agreed to), the price, then the microphone allowed. */
    private static void askToLink(LiveRoomActivity room) {
        room.findViewById(R.id.tv_lianMai).performClick();
        Dialog rules = dialog(R.id.btn_continue);
        // The agreement toggle is pressed before continue, otherwise the price dialog would not be
        // reached.
        rules.findViewById(R.id.tb).performClick();
        rules.findViewById(R.id.btn_continue).performClick();
        Dialog price = dialog(R.id.tv_come_on);
        assertEquals("2.0", text(price, R.id.tv_price));
        // Audio recording permission is granted before the last click, so the room's permission
        // check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        price.findViewById(R.id.tv_come_on).performClick();
    }

    /** Pays in the recharge screen the no-money dialog opens; the backend then holds data. */
    private static void pay(LiveRoomActivity room, Dialog noMoney, int request, JSONObject data) {
        noMoney.findViewById(R.id.btn_pay).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(room).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so any bits set above them in the request code do not
        // matter.
        assertEquals(request, recharge.requestCode & 0xffff);
        assertEquals(2.0, recharge.intent.getDoubleExtra("value", 0), 0);
        // Restarts the backend with data before the result comes back, so whatever the room
        // reloads reflects the caller's latest changes.
        TestBackend.start(data);
        shadowOf(room).receiveResult(recharge.intent, Activity.RESULT_OK, new Intent());
    }
}
