package com.evnozo.Interlocution.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MVP.giveFreeTime.View.GiveTimeUserListActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.evnozo.Interlocution.entity.MarkNickName;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmHub;

/** The anchor's room: viewers entering, mute and kick, call quality, beauty, free minutes; remark names. */
@RunWith(AppTestRunner.class)
public class LiveHostTest {

    @Test
    public void hostGreetsMutesKicksChecksQualitySetsBeautyAndGivesFreeMinutes() throws Exception {
        JSONObject data = LiveRig.seed();
        data.put("live_viewers", new JSONArray().put(new JSONObject().put("channel", "live_9401").put("uid", "9403"))
                .put(new JSONObject().put("channel", "live_9401").put("uid", "9404")));
        LiveRig.start(data, 9401);
        LiveRoomActivity room = LiveRig.enter("塔罗解读直播", "live_9401");
        LiveRig.Peer viewer = new LiveRig.Peer(9403, "live_9401");
        LiveMessage enter = LiveRig.message(9, 9403, 9403);
        enter.setNickname("观众小白");
        viewer.send(enter);
        assertEquals(2, viewer.await(10).getUsers().size());
        assertEquals("欢迎来到直播间，连麦前请先阅读连麦须知", viewer.await(5).getContent());
        TestBackend.await(() -> ((TextView) room.findViewById(R.id.tv_enterUser)).getText().toString().equals("观众小白"));

        RecyclerView viewers = room.findViewById(R.id.list_viewer);
        for (int type : new int[]{11, 13, 12}) {
            viewers.getChildAt(0).performClick();
            Dialog card = awaitDialog(R.id.btn_kick);
            card.findViewById(type == 12 ? R.id.btn_kick : R.id.btn_mute).performClick();
            assertEquals(9403, viewer.await(type).getToUid());
        }

        RtcEngine linked = RtmHub.newRtcEngine(new IRtcEngineEventHandler() {
        });
        linked.setChannelProfile(1);
        linked.setClientRole(1);
        linked.joinChannel(null, "live_9401", "", 9403);
        linked.muteLocalAudioStream(true);
        room.findViewById(R.id.tv_rtc_check).performClick();
        Dialog quality = awaitDialog(R.id.tv_disable_status);
        TestBackend.await(() -> quality.findViewById(R.id.tv_disable_status).isShown());

        room.findViewById(R.id.tv_beauty).performClick();
        TestBackend.await(() -> room.getSupportFragmentManager().findFragmentByTag("LiveBeautyDialog") != null);
        View beauty = room.getSupportFragmentManager().findFragmentByTag("LiveBeautyDialog").getView();
        ((SeekBar) beauty.findViewById(R.id.seek_lightening)).setProgress(60);
        beauty.findViewById(R.id.iv_close).performClick();
        assertEquals(0.6f, PrefUtils.getLighteningLevel(), 0.001f);

        room.findViewById(R.id.tv_give).performClick();
        GiveTimeUserListActivity give = Robolectric.buildActivity(GiveTimeUserListActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        View screen = give.getWindow().getDecorView();
        TestBackend.await(() -> LiveRig.find(screen, "观众阿黑") != null && LiveRig.find(screen, "60分钟") != null);
        ((EditText) give.findViewById(R.id.tv_edit_search)).setText("小白");
        give.findViewById(R.id.tv_search).performClick();
        TestBackend.await(() -> LiveRig.find(screen, "观众阿黑") == null && LiveRig.find(screen, "观众小白") != null);
        ((View) LiveRig.find(screen, "观众小白").getParent()).findViewById(R.id.tv_give).performClick();
        Dialog minutes = awaitDialog(R.id.et_time);
        ((EditText) minutes.findViewById(R.id.et_time)).setText("5");
        minutes.findViewById(R.id.btn_give).performClick();
        assertEquals(5, viewer.await(14).getGiveTime());
        TestBackend.await(() -> LiveRig.find(screen, "55分钟") != null);
    }

    @Test
    public void hostRemarksTheLinkedViewerAndSyncedRemarkNamesShowInChat() throws Exception {
        JSONObject data = LiveRig.seed();
        data.getJSONArray("live_remarks").put(new JSONObject().put("uid", "9401").put("user_id", 9404)
                .put("nickname", "夜猫子").put("time", 1700000000001L));
        LiveRig.start(data, 9401);
        LiveRoomActivity room = LiveRig.enter("塔罗解读直播", "live_9401");
        LiveRig.Peer viewer = new LiveRig.Peer(9403, "live_9401");
        LiveMessage link = LiveRig.message(6, 9403, 0);
        link.setLinkUid(9403);
        link.setNickname("观众小白");
        viewer.send(link);
        TestBackend.await(() -> room.findViewById(R.id.iv_my_edit).isShown());
        assertEquals("观众小白", ((TextView) room.findViewById(R.id.tv_name_chating)).getText().toString());

        room.findViewById(R.id.iv_my_edit).performClick();
        Dialog edit = awaitDialog(R.id.edt_content);
        ((EditText) edit.findViewById(R.id.edt_content)).setText("老朋友");
        edit.findViewById(R.id.btn_edit).performClick();
        TestBackend.await(() -> !LitePal.where("useId = ?", "9404").find(MarkNickName.class).isEmpty());
        assertEquals("老朋友", LitePal.where("useId = ?", "9403").find(MarkNickName.class).get(0).getNickname());

        LiveMessage hello = LiveRig.message(0, 9403, 0);
        hello.setNickname("观众小白");
        hello.setContent("晚上好");
        viewer.send(hello);
        LiveMessage night = LiveRig.message(0, 9404, 0);
        night.setNickname("观众阿黑");
        night.setContent("我来了");
        new LiveRig.Peer(9404, "live_9401").send(night);
        TestBackend.await(() -> LiveRig.chat(room).contains("老朋友：晚上好") && LiveRig.chat(room).contains("夜猫子：我来了"));
    }

    private static Dialog awaitDialog(int viewId) {
        TestBackend.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }
}
