package com.evnozo.Interlocution.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MarkVoiceActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.RechargeActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.entity.LiveMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmHub;

/** A viewer on the mic: asking, talking, hanging up, the rating; money running short, the timer's warning and stop. */
@RunWith(AppTestRunner.class)
public class LiveLinkTest {

    @Test
    public void viewerLinksMutesAndHangsUpAfterTwelveMinutesToTheRating() throws Exception {
        LiveRig.start(LiveRig.seed(), 9403);
        LiveRig.Peer host = new LiveRig.Peer(9401, "live_9401");
        List<String> heard = new ArrayList<>();
        RtcEngine anchor = RtmHub.newRtcEngine(new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                heard.add(uid + " " + muted);
            }
        });
        anchor.setChannelProfile(1);
        anchor.setClientRole(1);
        anchor.joinChannel(null, "live_9401", "", 9401);
        LiveRoomActivity room = LiveRig.enter("塔罗解读直播", "live_9401");
        LiveMessage other = LiveRig.message(6, 9404, 0);
        other.setLinkUid(9404);
        other.setLinkAvatar("https://thirdwx.qlogo.cn/9404.png");
        host.send(other);
        TestBackend.await(() -> room.findViewById(R.id.lmUserLayout).isShown());
        room.findViewById(R.id.lmUserLayout).performClick();
        TestBackend.await(() -> LiveRig.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观众阿黑") != null);
        ShadowDialog.getLatestDialog().dismiss();
        host.send(LiveRig.message(7, 9404, 0));
        TestBackend.await(() -> !room.findViewById(R.id.lmUserLayout).isShown());

        askToLink(room);
        assertEquals(9403, host.await(6).getLinkUid());
        TextView time = room.findViewById(R.id.tv_lmState);
        TestBackend.await(() -> time.getText().toString().startsWith("00:0"));
        room.findViewById(R.id.iv_dis_audio).performClick();
        TestBackend.await(() -> heard.contains("9403 true"));

        LiveMessage sync = LiveRig.message(15, 9401, 9403);
        sync.setLinkDuration(720);
        host.send(sync);
        TestBackend.await(() -> time.getText().toString().startsWith("12:"));
        room.findViewById(R.id.tv_hangup).performClick();
        host.await(7);
        TestBackend.await(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent rating = shadowOf(room).getNextStartedActivity();
        assertEquals(MarkVoiceActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(rating.getIntExtra("duration", 0) >= 720);
    }

    @Test
    public void shortOfMoneyRechargesThenWarnsAtThreeMinutesLeftAndStopsWhenTimeRunsOut() throws Exception {
        JSONObject data = LiveRig.seed();
        JSONObject me = LiveRig.user(data, 9403).put("balance", 0).put("link_free_seconds", 0);
        LiveRig.start(data, 9403);
        LiveRig.Peer host = new LiveRig.Peer(9401, "live_9401");
        LiveRoomActivity room = LiveRig.enter("塔罗解读直播", "live_9401");
        askToLink(room);
        TestBackend.await(() -> hint(ShadowDialog.getLatestDialog()).equals("余额不足，充值后才能连麦"));
        Dialog noMoney = ShadowDialog.getLatestDialog();

        me.put("link_free_seconds", 181);
        pay(room, noMoney, 2, data);
        host.await(6);
        TestBackend.await(() -> noMoney.isShowing() && hint(noMoney).equals("为了避免连麦中断快去充值吧!"));

        me.put("link_free_seconds", 2);
        pay(room, noMoney, 3, data);
        host.await(7);
        assertEquals("余额不足了～", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, room.findViewById(R.id.lmLayout).getVisibility());
    }

    /** The link rules (agreed to), then the price, then the microphone allowed. */
    private static void askToLink(LiveRoomActivity room) {
        room.findViewById(R.id.tv_lianMai).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        rules.findViewById(R.id.tb).performClick();
        rules.findViewById(R.id.btn_continue).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((TextView) price.findViewById(R.id.tv_price)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        price.findViewById(R.id.tv_come_on).performClick();
    }

    /** Pays in the recharge screen the no-money dialog opens; the backend then holds data. */
    private static void pay(LiveRoomActivity room, Dialog noMoney, int request, JSONObject data) {
        noMoney.findViewById(R.id.btn_pay).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(request, recharge.requestCode & 0xffff);
        assertEquals(2.0, recharge.intent.getDoubleExtra("value", 0), 0);
        TestBackend.start(data);
        shadowOf(room).receiveResult(recharge.intent, Activity.RESULT_OK, new Intent());
    }

    private static String hint(Dialog dialog) {
        TextView hint = dialog == null ? null : dialog.findViewById(R.id.tv_hinth);
        return hint == null ? "" : hint.getText().toString();
    }
}
