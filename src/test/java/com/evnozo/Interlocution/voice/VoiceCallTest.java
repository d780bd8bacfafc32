/*
 * Plays both ends of a voice call within one process: the app under test on one side, and on the
 * other a Peer, which is a second RTM client and RTC engine created through RtmHub. TestBackend
 * serves the users, calls and balances. Outgoing tests go through dial and call, which sign in as
 * 9101, open VoiceActivity, accept the consent dialog and wait for the peer's invitation, and then
 * through answer. Incoming tests go through ring, which brings the app's RTM service up from
 * MainActionActivity and has the peer invite 9102. Every activity opened through open is recorded
 * and torn down after the test. balance asks the backend for a call's status, and the peer's
 * ordered event list is what most waits poll.
 */
package com.evnozo.Interlocution.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.IMChatActivity;
import com.evnozo.Interlocution.MainActionActivity;
import com.evnozo.Interlocution.MindvoiceActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.RechargeActivity;
import com.evnozo.Interlocution.RecordedMindvoiceActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.UserQuestionActivity;
import com.evnozo.Interlocution.VoiceActivity;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.entity.MindVoiceInfo;
import com.evnozo.Interlocution.entity.PayConfig;
import com.evnozo.Interlocution.service.RTMService;
import com.evnozo.Interlocution.utils.rtm.RtmManager;
import com.aspsine.irecyclerview.IRecyclerView;
import com.netease.nimlib.sdk.NimCloud;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcHub;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmHub;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Voice calls, each side played by the app and by a second RTM/RTC user in this process. */
@RunWith(AppTestRunner.class)
public class VoiceCallTest {

    /** The other side: an RTM user (call, client and channel events) and an RTC engine. */
    static class Peer {
        /**
         * Method names of every listener callback, plus "mute uid flag" and "offline uid" from the
         * RTC handler, in arrival order; tests wait for entries with contains.
         */
        final List<String> events = new ArrayList<>();
        /**
         * The latest remote invitation any callback received; null until the app's call reaches
         * this peer.
         */
        RemoteInvitation invitation;
        final RtmClient rtm;
        /**
         * The RTC side of the peer logs only mute and offline events.
         */
        final RtcEngine rtc = RtmHub.newRtcEngine(new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                events.add("mute " + uid + " " + muted);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                events.add("offline " + uid);
            }
        });

        /**
         * One dynamic proxy serves as client, call and channel listener; each call is logged by
         * method name, with the message text appended when the first argument is an RtmMessage.
         */
        final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
                RtmClientListener.class, RtmCallEventListener.class, RtmChannelListener.class}, (p, m, a) -> {
            // A proxy receives null arguments for a no-argument method, hence the null check
            // before reading a[0].
            events.add(m.getName() + (a != null && a[0] instanceof RtmMessage ? " " + ((RtmMessage) a[0]).getText() : ""));
            if (a != null && a[0] instanceof RemoteInvitation) invitation = (RemoteInvitation) a[0];
            return null;
        });

        /**
         * Field initialisers have run before this body, so listener and rtc already exist; with a
         * null uid the client is made but never logs in.
         */
        Peer(String uid) {
            rtm = RtmHub.newClient((RtmClientListener) listener);
            rtm.getRtmCallManager().setEventListener((RtmCallEventListener) listener);
            if (uid != null) rtm.login("", uid, null);
        }

        String toToken() throws Exception {
            // Reads the RTC token the app put into the invitation's JSON content; optString yields
            // an empty string when the key is missing.
            return new JSONObject(invitation.getContent()).optString("toToken");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open, so closeScreens can end them all; it is cleared each time so
     * a test may close mid-way and open more.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Peer peer;
    private VoiceActivity screen;

    /** Each test as a new process: RTM server and the app's RTM singleton start empty. */
    @Before
    public void freshProcess() {
        TestBackend.resetRtm();
        // Granted up front so no permission request interrupts the call screens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // finish() first, so the activity is finishing when pause, stop and destroy run.
            c.get().finish();
            c.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Runs the services the app asked for, as the system would. */
    private void runServices() {
        // Drains every queued service start; each intent is run as an RTMService, created and
        // given one start command with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(RTMService.class, i).create().startCommand(0, 1);
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeScreens tears it down even if the test fails first.
        screens.add(c);
        return c.get();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * ShadowToast.showedToast looks through every toast shown so far, not just the latest, so an
     * early warning still counts after later toasts.
     */
    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    private JSONObject seed(int callerBalance) throws Exception {
        JSONObject data = TestBackend.seed();
        // Only the caller's balance changes, which lets the countdown test start low and the
        // recharge helper serve new amounts.
        data.getJSONArray("users").getJSONObject(indexOf(data, 9101)).put("balance", callerBalance);
        return data;
    }

    private static int indexOf(JSONObject data, int uid) throws Exception {
        JSONArray users = data.getJSONArray("users");
        // There is no upper bound: a uid absent from users ends the loop with getJSONObject
        // throwing once i passes the end.
        for (int i = 0; ; i++) if (users.getJSONObject(i).getInt("uid") == uid) return i;
    }

    /** 9101 calls 9102 (online) from the call screen, agrees to the terms, and it rings. */
    private void dial(JSONObject data, String postId) {
        TestBackend.start(data);
        TestBackend.signIn(9101, "voice-caller-token");
        // The peer logs in as 9102 before the screen opens, so the app finds the callee online.
        peer = new Peer("9102");
        // calltype 1 is the caller side; a null postId leaves that extra null, meaning a call
        // about no question.
        call(new Intent(app, VoiceActivity.class).putExtra("account", "9102")
                .putExtra("calltype", 1).putExtra("name", "Xiaoyue").putExtra("postId", postId));
    }

    /** The call screen of intent as caller: the user agrees to the terms, and the peer rings. */
    private void call(Intent intent) {
        screen = open(VoiceActivity.class, intent);
        // The screen asks for the RTM service, and running it is what brings 9101 online, awaited
        // next.
        runServices();
        TestBackend.await(() -> RtmHub.isOnline("9101"));
        Dialog consent = ShadowDialog.getLatestDialog();
        // Continue without ticking tb leaves the dialog open; only after the tick does continue
        // close it.
        consent.findViewById(R.id.btn_continue).performClick();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tb).performClick();
        consent.findViewById(R.id.btn_continue).performClick();
        assertFalse(consent.isShowing());
        TestBackend.await(() -> peer.invitation != null);
    }

    /** The master accepts and joins the channel: both sides are in the call. */
    private void answer() throws Exception {
        peer.rtm.getRtmCallManager().acceptRemoteInvitation(peer.invitation, null);
        // Joins with uid 9102 on the invitation's channel, using the token the app sent.
        peer.rtc.joinChannel(peer.toToken(), peer.invitation.getChannelId(), "", 9102);
        TestBackend.await(() -> shown(R.id.rlCalling));
    }

    /** 9101 (the peer) rings 9102, the app's user, whose main screen has started the RTM service. */
    private LocalInvitation ring(String postId) throws Exception {
        // The backend already holds call 1 on channel voice_1, status calling and price 300,
        // matching the invitation sent below.
        JSONObject data = TestBackend.seed().put("voice_calls", new JSONArray().put(new JSONObject()
                .put("id", 1).put("channel_name", "voice_1").put("caller", "9101").put("callee", "9102")
                .put("price", 300).put("status", "calling").put("created_at", System.currentTimeMillis())));
        TestBackend.start(data);
        TestBackend.signIn(9102, "voice-master-token");
        open(MainActionActivity.class, new Intent(app, MainActionActivity.class));
        runServices();
        // Once the service has run, 9102 is online and can receive the peer's invitation.
        TestBackend.await(() -> RtmHub.isOnline("9102"));
        peer = new Peer("9101");
        LocalInvitation call = peer.rtm.getRtmCallManager().createLocalInvitation("9102");
        call.setChannelId("voice_1");
        // The callee screen shows nickname and user_consumption_level as name and level; postId
        // decides whether tvAsk is offered.
        call.setContent(new JSONObject().put("toToken", "rtc-9102").put("nickname", "Caller")
                .put("postId", postId).put("user_consumption_level", 3).toString());
        peer.rtm.getRtmCallManager().sendLocalInvitation(call, null);
        // A one-element array lets the lambda keep the intent; every polled intent is consumed,
        // and any that is not for VoiceActivity is dropped.
        Intent[] started = {null};
        TestBackend.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(VoiceActivity.class.getName()));
        // Opens the callee screen from the exact intent the app started.
        screen = open(VoiceActivity.class, started[0]);
        // Returned so a test can cancel the invitation from the caller side.
        return call;
    }

    /** The backend's view of the call: status 4 once it has ended or was canceled. */
    private static PayConfig balance(String channel) {
        // Same one-element array, filled by the asynchronous callback.
        PayConfig[] reply = {null};
        ApiClient.queryCallBalance(channel, new ApiCallback<PayConfig>() {
            public void onStart() {
            }

            public void onSuccess(int id, PayConfig data) {
                reply[0] = data;
            }

            public void onError(ApiException e) {
                // An API error fails the test at once instead of leaving the wait to run out.
                throw new AssertionError(e.getMessage());
            }
        });
        // When called inside another await, each poll runs a fresh query and waits for it.
        TestBackend.await(() -> reply[0] != null);
        return reply[0];
    }

    // job 1
    @Test
    public void outgoingCallIsAnsweredAndTalks() throws Exception {
        dial(TestBackend.seed(), null);
        String channel = peer.invitation.getChannelId();
        // String.valueOf accepts the level whether the content holds it as a number or a string.
        assertEquals("3", String.valueOf(new JSONObject(peer.invitation.getContent()).get("user_consumption_level")));
        answer();
        assertEquals("[9102, 9101]", RtcHub.uids(channel).toString());
        // A non-empty call time shows the in-call timer has started.
        TestBackend.await(() -> ((TextView) screen.findViewById(R.id.tvTime)).getText().length() > 0);
    }

    // the master recommended on a question's detail is called by its link, about the question
    @Test
    public void theRecommendedMastersLinkCallsTheMaster() throws Exception {
        JSONObject data = TestBackend.seed();
        data.getJSONArray("masters").getJSONObject(0).put("fans", 5000);
        TestBackend.start(data);
        TestBackend.signIn(9101, "voice-caller-token");
        // The peer logs in as 9302, the master recommended under post 101, so the link's call has
        // someone online to ring.
        peer = new Peer("9302");
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, new Intent(app, QuestionDetailActivity.class).putExtra("postId", "101"));
        IRecyclerView list = detail.findViewById(R.id.listDetail);
        TestBackend.await(() -> list.getFooterContainer().findViewById(R.id.leftAction) != null);
        list.getFooterContainer().findViewById(R.id.leftAction).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        // The link is resolved through the package manager, as the system would, before it is
        // given its component and opened.
        ComponentName target = link.resolveActivity(app.getPackageManager());
        assertEquals(VoiceActivity.class.getName(), target.getClassName());
        call(link.setComponent(target));
        assertEquals("9101", peer.invitation.getCallerId());
        // The question's id travels in the invitation content.
        assertEquals("101", new JSONObject(peer.invitation.getContent()).getString("postId"));
    }

    @Test
    public void outgoingCallRefusedUnansweredCanceledOrOfflineEnds() throws Exception {
        dial(TestBackend.seed(), null);
        String refused = peer.invitation.getChannelId();
        // First case: the peer refuses.
        peer.rtm.getRtmCallManager().refuseRemoteInvitation(peer.invitation, null);
        TestBackend.await(() -> screen.isFinishing());
        assertTrue(toasted("陪伴师现在有事不方便接听，请稍后在拨"));
        // Ends this screen now, so the next dial starts with no leftover controllers.
        closeScreens();
        // Status 4 on the refused channel shows the backend recorded the call as over.
        TestBackend.await(() -> balance(refused).getStatus() == 4);

        dial(TestBackend.seed(), null);
        String channel = peer.invitation.getChannelId();
        // Second case: nobody answers; 40 s of main-looper time runs the ringing out, and the
        // app's cancel reaches the peer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        TestBackend.await(() -> screen.isFinishing() && peer.events.contains("onRemoteInvitationCanceled"));
        TestBackend.await(() -> balance(channel).getStatus() == 4);

        closeScreens();
        dial(TestBackend.seed(), null);
        // Third case: the caller hangs up while it is still ringing, three real seconds in.
        Thread.sleep(3000);
        screen.findViewById(R.id.btn_callh_off).performClick();
        TestBackend.await(() -> screen.isFinishing() && peer.events.contains("onRemoteInvitationCanceled"));

        closeScreens();
        // Fourth case: after RtmHub.reset only the app logs back in, through its service, while
        // 9102 stays offline, so the call ends with the offline toast.
        RtmHub.reset();
        // No new signIn: 9101's earlier sign-in still stands.
        TestBackend.start(TestBackend.seed());
        screen = open(VoiceActivity.class, new Intent(app, VoiceActivity.class).putExtra("account", "9102").putExtra("calltype", 1));
        runServices();
        TestBackend.await(() -> RtmHub.isOnline("9101"));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tb).performClick();
        consent.findViewById(R.id.btn_continue).performClick();
        TestBackend.await(() -> screen.isFinishing());
        assertTrue(toasted("对方不在线，请稍后再试"));

        // Last case: closing the consent dialog instead of agreeing ends the screen.
        screen = open(VoiceActivity.class, new Intent(app, VoiceActivity.class).putExtra("account", "9102").putExtra("calltype", 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        TestBackend.await(() -> screen.isFinishing());
    }

    // job 2
    @Test
    public void incomingCallIsAcceptedWithTheMorePopup() throws Exception {
        // postId 7 is what tvAsk opens later in this test.
        ring("7");
        assertEquals("Caller", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // Level 3 comes from the invitation's user_consumption_level.
        assertEquals("3", ((TextView) screen.findViewById(R.id.fansLevel)).getText().toString());
        screen.findViewById(R.id.btn_call_on).performClick();
        TestBackend.await(() -> peer.events.contains("onLocalInvitationAccepted"));
        // The caller's side joins RTC only after the acceptance, with the token it put in the
        // content.
        peer.rtc.joinChannel("rtc-9101", "voice_1", "", 9101);
        TestBackend.await(() -> shown(R.id.rlCalling));
        assertEquals("[9102, 9101]", RtcHub.uids("voice_1").toString());

        screen.findViewById(R.id.tvAsk).performClick();
        Intent question = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("7", question.getStringExtra("postId"));
        screen.findViewById(R.id.ivMore).performClick();
        // The more popup is read from the application shadow's latest popup window.
        View more = shadowOf(app).getLatestPopupWindow().getContentView();
        more.findViewById(R.id.tv_check_rtc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_net_link_m) != null);
        Dialog quality = ShadowDialog.getLatestDialog();
        // The peer muting itself is what brings up tv_disable_status in the open quality dialog.
        peer.rtc.muteLocalAudioStream(true);
        TestBackend.await(() -> quality.findViewById(R.id.tv_disable_status).getVisibility() == View.VISIBLE);
        quality.findViewById(R.id.close).performClick();
        assertFalse(quality.isShowing());
        more.findViewById(R.id.tv_beiwang).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edt_memo).isShown());
        more.findViewById(R.id.tv_beizhu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The peer leaving the RTC channel ends the call on the app's side.
        peer.rtc.leaveChannel();
        TestBackend.await(() -> screen.isFinishing());
        TestBackend.await(() -> balance("voice_1").getStatus() == 4);
    }

    @Test
    public void incomingCallDeclinedIsReported() throws Exception {
        ring("");
        // An empty postId hides tvAsk.
        assertFalse(shown(R.id.tvAsk));
        screen.findViewById(R.id.btn_call_off).performClick();
        TestBackend.await(() -> peer.events.contains("onLocalInvitationRefused") && screen.isFinishing());
        TestBackend.await(() -> balance("voice_1").getStatus() == 4);
    }

    // invitation states: the callee keeps the invitation it received until its screen closes
    @Test
    public void invitationCanceledByTheCallerEndsTheCalleeScreen() throws Exception {
        LocalInvitation call = ring("");
        // While it rings, the RtmManager singleton holds the invitation received for voice_1.
        assertEquals("voice_1", RtmManager.getInstance().getMRtmCallInvitationState().getRemoteInvitation().getChannelId());
        peer.rtm.getRtmCallManager().cancelLocalInvitation(call, null);
        TestBackend.await(() -> screen.isFinishing());
        closeScreens();
        // Checked only after closeScreens has destroyed the screen.
        assertNull(RtmManager.getInstance().getMRtmCallInvitationState().getRemoteInvitation());
    }

    // job 3
    @Test
    public void inCallControls() throws Exception {
        // postId 7 travels to the master in the invitation content.
        dial(TestBackend.seed(), "7");
        assertEquals("7", new JSONObject(peer.invitation.getContent()).getString("postId"));
        answer();
        screen.findViewById(R.id.btn_calling_speaktype).performClick();
        // Muting on the app's side reaches the peer's RTC engine as a mute event for 9101.
        TestBackend.await(() -> peer.events.contains("mute 9101 true"));
        screen.findViewById(R.id.btn_calling_playtype).performClick();
        // The route toggle is checked by the drawable resource the button's background was built
        // from.
        assertEquals(R.drawable.icon_voice_playa2,
                shadowOf(screen.findViewById(R.id.btn_calling_playtype).getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.btn_calling_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9102", chat.getStringExtra("account"));
        TestBackend.awaitImLogin();
        NimCloud.Client master = NimCloud.client("9102");
        master.login("token-9102");
        master.sendText("9101", "在吗");
        // After the app's IM login, a text from 9102 raises the unread dot on the call screen.
        TestBackend.await(() -> shown(R.id.viewDot));
        screen.findViewById(R.id.btn_q_history).performClick();
        assertEquals(UserQuestionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.tvAsk).performClick();
        assertEquals("7", shadowOf(screen).getNextStartedActivity().getStringExtra("postId"));
        screen.findViewById(R.id.btn_pay).performClick();
        // Recharge is started for a result and carries the pay configuration, which must hold at
        // least one option.
        Intent recharge = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertFalse(((PayConfig) recharge.getSerializableExtra("payconfig")).getPayOptions().isEmpty());

        String channel = peer.invitation.getChannelId();
        screen.findViewById(R.id.btn_calling_off).performClick();
        // Hanging up takes 9101 out of RTC, which the peer logs as offline 9101.
        TestBackend.await(() -> screen.isFinishing() && peer.events.contains("offline 9101"));
        TestBackend.await(() -> balance(channel).getStatus() == 4);
    }

    // countdown: warnings at 3 minutes and 1 minute left, hang-up at zero; recharge re-reads the balance
    @Test
    public void countdownWarnsAndHangsUpAtZero() throws Exception {
        // The caller starts at balance 925; the first warning and the pay dialog come with no
        // recharge.
        dial(seed(925), null);
        String channel = peer.invitation.getChannelId();
        answer();
        TestBackend.await(() -> toasted("余额不足3分钟") && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();

        pay.findViewById(R.id.btn_pay).performClick();
        // A balance of 305 against a price of 300 covers just one price unit; the awaited toast is
        // the next warning, with the same dialog showing.
        rechargeWith(channel, 305);
        TestBackend.await(() -> toasted("余额不足1分钟") && pay.isShowing());
        pay.findViewById(R.id.close).performClick();
        // Closing the pay dialog keeps the call going.
        assertFalse(pay.isShowing() || screen.isFinishing());

        screen.findViewById(R.id.btn_pay).performClick();
        // A balance of 5 is below one price unit of 300, so the call ends with the empty-balance
        // toast.
        rechargeWith(channel, 5);
        TestBackend.await(() -> toasted("余额不足了哦") && screen.isFinishing());
    }

    /**
     * The recharge screen returns; meanwhile the backend holds the running call and this balance
     * (connected a second ahead, so no second is charged before the balance is read).
     */
    private void rechargeWith(String channel, int balance) throws Exception {
        Intent recharge = shadowOf(screen).getNextStartedActivityForResult().intent;
        JSONObject data = seed(balance).put("voice_calls", new JSONArray().put(new JSONObject().put("id", 1)
                .put("channel_name", channel).put("caller", "9101").put("callee", "9102").put("price", 300)
                .put("status", "connected").put("created_at", System.currentTimeMillis())
                .put("connected_at", System.currentTimeMillis() + 1000)));
        TestBackend.start(data);
        // RESULT_OK is what makes the screen read the balance again from the data just served.
        shadowOf(screen).receiveResult(recharge, Activity.RESULT_OK, new Intent());
    }

    // job 4: RTM logs in from the app's start, again after a failed peer check, out with the IM logout;
    // a channel carries messages both ways
    @Test
    public void rtmLogsInAgainAndChannelsCarryMessages() {
        // One dial logs the app's RTM client in; the call itself is then closed.
        dial(TestBackend.seed(), null);
        closeScreens();
        // With the client logged out, the next call's peer check fails: the screen ends with the
        // failure toast, and 9101 is seen online again.
        RtmManager.getInstance().getMClient().logout(null);
        screen = open(VoiceActivity.class, new Intent(app, VoiceActivity.class).putExtra("account", "9102").putExtra("calltype", 1));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tb).performClick();
        consent.findViewById(R.id.btn_continue).performClick();
        TestBackend.await(() -> screen.isFinishing() && RtmHub.isOnline("9101"));
        assertTrue(toasted("操作失败，请重试"));

        // This peer never logs in; only its proxy listener is used, handed to the app's channel
        // join so channel events land in heard.events.
        Peer heard = new Peer(null);
        RtmChannel room = peer.rtm.createChannel("room", (RtmChannelListener) peer.listener);
        room.join(null);
        // The lambdas are no-op success and failure callbacks.
        RtmManager.getInstance().joinChannel("room", (RtmChannelListener) heard.listener, () -> null, code -> null);
        TestBackend.await(() -> peer.events.contains("onMemberJoined"));
        RtmManager.getInstance().sendMessage(RtmManager.getInstance().getMClient().createMessage("hello"), () -> null, code -> null);
        room.sendMessage(peer.rtm.createMessage("hi"), new SendMessageOptions(), null);
        // Messages are logged with their text, so each side is checked for the other's message.
        TestBackend.await(() -> peer.events.contains("onMessageReceived hello") && heard.events.contains("onMessageReceived hi"));
        RtmManager.getInstance().leaveChannel(() -> null, code -> null);
        TestBackend.await(() -> peer.events.contains("onMemberLeft"));

        // The IM logout also takes 9101 off RTM.
        MyApplication.getInstance().logoutNim();
        TestBackend.await(() -> !RtmHub.isOnline("9101"));
    }

    // job 5: the recording screen's result goes up through the voice-greeting screen, a cancel as a cancel
    @Test
    public void mindvoicePassesTheRecordingUp() {
        MindvoiceActivity greeting = open(MindvoiceActivity.class, new Intent(app, MindvoiceActivity.class));
        greeting.findViewById(R.id.btn_enterVoice).performClick();
        // Recording is started for a result.
        Intent record = shadowOf(greeting).getNextStartedActivityForResult().intent;
        assertEquals(RecordedMindvoiceActivity.class.getName(), record.getComponent().getClassName());
        MindVoiceInfo info = new MindVoiceInfo();
        info.setFilePath("greeting.m4a");
        // The result carries a MindVoiceInfo; the greeting screen finishes with RESULT_OK and the
        // same file path.
        shadowOf(greeting).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("MindVoiceInfo", info));
        assertTrue(greeting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(greeting).getResultCode());
        Object passed = shadowOf(greeting).getResultIntent().getSerializableExtra("MindVoiceInfo");
        assertEquals("greeting.m4a", ((MindVoiceInfo) passed).getFilePath());

        MindvoiceActivity canceled = open(MindvoiceActivity.class, new Intent(app, MindvoiceActivity.class));
        canceled.findViewById(R.id.btn_enterVoice).performClick();
        // RESULT_CANCELED comes with no data, and the greeting screen's own result is a cancel
        // too.
        shadowOf(canceled).receiveResult(shadowOf(canceled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(canceled).getResultCode());
    }
}
