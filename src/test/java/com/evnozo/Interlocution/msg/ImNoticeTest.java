/*
 * Robolectric tests of incoming IM chat messages, NIM custom system notifications, NIM login
 * retries with stored tokens, Firebase data pushes and the simplified-to-traditional text
 * conversion. startApp seeds the backend, signs in user 9200, sets the privacy flag, builds the
 * main screen and waits for the IM login. Accounts made with Msg.peer then send to "9200" through
 * NimCloud. The tests check the results in MyApplication's notice counts, in the "interlocution"
 * preferences, in the backend's user record and in posted notifications.
 */
package com.evnozo.Interlocution.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.HomepageActivity;
import com.evnozo.Interlocution.IMChatActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.MessageCenterActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.service.MyFirebaseMessagingService;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.netease.nim.uikit.support.Language.LanguageUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Chat messages and system notifications arriving in the app, NIM login, push, script conversion. */
@RunWith(AppTestRunner.class)
public class ImNoticeTest {

    /**
     * The privacy flag is set before the main screen is built, and the IM login is awaited before
     * returning, so callers can send messages right away.
     */
    private static MainFrameActivity startApp(JSONObject data) throws Exception {
        Msg.start(data);
        PrefUtils.setPrivacyAgreed(true);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        TestBackend.awaitImLogin();
        return main;
    }

    /**
     * Returns the first notification posted through the app's NotificationManager. It throws an
     * index error if nothing was posted.
     */
    private static Notification notification() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void aChatMessageLightsTheDotsShowsABannerAndTheAvatarOpensTheSendersPage() throws Exception {
        MainFrameActivity main = startApp(TestBackend.seed());
        View root = main.getWindow().getDecorView();
        // anna9201 is the NIM account of seed user 9201, which is why the avatar below opens uid
        // 9201.
        NimCloud.Client anna = Msg.peer("anna9201");
        anna.sendText("9200", "在吗");
        // The banner line has the form "sender : text".
        TestBackend.await(() -> TestBackend.texts(root).contains("anna9201 : 在吗"));
        // A single chat message raises both notice count 11 and count 13 to 1.
        assertEquals(1, MyApplication.getInstance().getNoticeCount(11));
        assertEquals(1, MyApplication.getInstance().getNoticeCount(13));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_gift_dot).getVisibility());
        // the chats tab lists the sender, unread, and opening it reads the count
        main.findViewById(R.id.bottom_gift_layout).performClick();
        // The chats row shows the unread count in brackets, and opening the chats tab sets count
        // 11 back to 0.
        TestBackend.await(() -> TestBackend.texts(main.findViewById(R.id.chat_container)).contains("anna9201: 在吗 (1)"));
        assertEquals(0, MyApplication.getInstance().getNoticeCount(11));
        ((View) main.findViewById(R.id.tv_notice_content).getParent().getParent()).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        // The class is resolved through the package manager instead of read from the component, so
        // the check also holds for an intent without an explicit component.
        assertEquals(IMChatActivity.class.getName(), chat.resolveActivity(main.getPackageManager()).getClassName());

        // the service desk's last message is kept
        Msg.peer("service01").sendText("9200", "您好，客服在线");
        // The service desk account's latest text is saved under "last_message" in the
        // "interlocution" preferences.
        TestBackend.await(() -> "您好，客服在线".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("interlocution", Context.MODE_PRIVATE).getString("last_message", "")));

        // the chat the banner opens: the sender's avatar opens the sender's page; nothing is counted there
        IMChatActivity screen = Robolectric.buildActivity(IMChatActivity.class, chat).setup().get();
        ListView list = screen.findViewById(R.id.list_chat);
        // Clearing here means the only started activity seen afterwards comes from the avatar
        // click.
        shadowOf(screen).clearNextStartedActivities();
        // getView(0) builds the first message's row directly. Its left avatar belongs to the
        // received message.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_chat_avatar_left).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent homepage = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals("9201", homepage.getStringExtra("uid"));
        // Count 11 is cleared first, so any non-zero count afterwards would have to come from the
        // message received while the chat is open.
        MyApplication.getInstance().clearNotice(11);
        anna.sendText("9200", "还在");
        // Two rows: the first message and this one.
        TestBackend.await(() -> list.getCount() == 2);
        assertEquals(0, MyApplication.getInstance().getNoticeCount(11));
    }

    /** Logs in with a stale stored token while the IM server holds serverToken; counts the login attempts. */
    private static AtomicInteger loginWithStaleToken(String serverToken) throws Exception {
        // The backend gives user 9200 the token "fresh", the NIM server accepts serverToken and
        // the preferences hold "stale", so the first login is always refused.
        JSONObject data = TestBackend.seed();
        Msg.user(data, 9200).put("nim_token", "fresh");
        Msg.start(data);
        NimCloud.registerAccount("9200", serverToken);
        PrefUtils.setNimAccid("9200");
        PrefUtils.setNimToken("stale");
        AtomicInteger logins = new AtomicInteger();
        // The observer is registered before loginNim so that the first LOGINING status is counted
        // too.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(status -> {
            if (status == StatusCode.LOGINING) {
                logins.incrementAndGet();
            }
        }, true);
        MyApplication.getInstance().loginNim();
        return logins;
    }

    @Test
    public void aRefusedImTokenIsFetchedAgainOnce() throws Exception {
        // The stale token is refused, the token fetched from the backend matches the server's, and
        // so there are two attempts and "fresh" is stored.
        AtomicInteger logins = loginWithStaleToken("fresh");
        TestBackend.awaitImLogin();
        assertEquals(2, logins.get());
        assertEquals("fresh", PrefUtils.getNimToken());
    }

    @Test
    public void aTokenRefusedAgainIsNotRetried() throws Exception {
        // With "other" on the server, the fetched "fresh" token is refused as well.
        AtomicInteger logins = loginWithStaleToken("other");
        TestBackend.await(() -> {
            // Each poll moves the main looper clock ahead one second, so any delayed retry gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return logins.get() == 2 && PrefUtils.getNimToken().isEmpty();
        });
        // no third try
        long until = System.currentTimeMillis() + 2000;
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return System.currentTimeMillis() > until;
        });
        assertEquals(2, logins.get());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    @Test
    public void systemNotificationsShowByKindAreStoredAndReported() throws Exception {
        MainFrameActivity main = startApp(TestBackend.seed());
        // This one comes from an ordinary account. Only one notification is stored in the end, so
        // only test-sys-01's is handled.
        Msg.peer("someone").sendCustomNotification("9200", "{\"title\":\"冒充\"}");
        NimCloud.Client system = Msg.peer("test-sys-01");
        // A single notification carries a list entry, a push, a dialog, consult flags and red-dot
        // counts.
        system.sendCustomNotification("9200", new JSONObject().put("title", "新活动").put("msg", "点击查看")
                .put("_androidpush", new JSONObject().put("title", "推送标题").put("body", "推送内容"))
                .put("appNoticeDialog", new JSONObject().put("title", "公告").put("body", "新年活动开始了").put("duration", 5000))
                .put("interlocutionPush", new JSONObject().put("hasTicket", 1).put("beAnswered", 1))
                .put("appReddotPush", new JSONObject().put("consultMeNum", 2).put("myConsultNum", 3)).toString());
        // The handled notification's time is reported to the backend user record; waiting for it
        // means handling is finished.
        TestBackend.await(() -> Msg.record("users", "uid", "9200").has("last_notification_time"));
        // Index 1 is the system account's notification, because the other account's was sent
        // first.
        long time = NimCloud.app().notifications().get(1).getTime();
        assertEquals(time, Msg.record("users", "uid", "9200").getLong("last_notification_time"));

        JSONArray stored = new JSONArray(PrefUtils.getNotifications());
        assertEquals(1, stored.length());
        assertEquals("新活动", stored.getJSONObject(0).getString("title"));
        // add_time is stored in seconds, e.g. a time of 1734291000000 ms gives 1734291000.
        assertEquals(time / 1000, stored.getJSONObject(0).getLong("add_time"));
        // The posted notification's title comes from "_androidpush", not from the top-level title.
        assertEquals("推送标题", shadowOf(notification()).getContentTitle());
        assertTrue(TestBackend.texts(main.getWindow().getDecorView()).contains("公告\n新年活动开始了"));
        // Count 12 takes consultMeNum's value of 2.
        assertEquals(2, MyApplication.getInstance().getNoticeCount(12));
        assertEquals(1, MyApplication.getInstance().getNoticeCount(13));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_gift_dot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_center_dot).getVisibility());
    }

    @Test
    public void aMainScreenTurnedBeforeAndAfterTheImLoginHandlesANotificationOnce() throws Exception {
        Msg.start(TestBackend.seed());
        PrefUtils.setPrivacyAgreed(true);
        // The screen is recreated once before the IM login and once after it. Because only one
        // notification is stored, none of the replaced instances also handles it.
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class).setup().recreate();
        TestBackend.awaitImLogin();
        main.recreate();
        Msg.peer("test-sys-01").sendCustomNotification("9200", new JSONObject().put("title", "新活动").toString());
        TestBackend.await(() -> Msg.record("users", "uid", "9200").has("last_notification_time"));
        assertEquals(1, new JSONArray(PrefUtils.getNotifications()).length());
    }

    @Test
    public void aPushDataMessageBecomesANotificationOpeningTheMessageCenter() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message holding just a title, with no notification payload.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "有新回复"), null));
        Notification notification = notification();
        assertEquals("有新回复", shadowOf(notification).getContentTitle());
        // With no body in the data, the content text is a fixed text.
        assertEquals("塔罗牌情感问答", shadowOf(notification).getContentText());
        // The saved intent of the tap action must resolve to the message center.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageCenterActivity.class.getName(),
                open.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
    }

    @Test
    public void textTurnsTraditionalOnlyForTraditionalLocales() {
        // Locale.setDefault is JVM-wide, so the default is saved here and restored in finally to
        // keep other tests unaffected.
        Locale locale = Locale.getDefault();
        try {
            // Under the starting default locale the text comes back unchanged.
            assertEquals("简体中文", LanguageUtils.Companion.setTxtTranditionalOrNot("简体中文"));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("簡體中文", LanguageUtils.Companion.setTxtTranditionalOrNot("简体中文"));
            // A script tag of Hant with a region also counts as traditional.
            Locale.setDefault(Locale.forLanguageTag("zh-Hant-SG"));
            assertTrue(LanguageUtils.Companion.isTranditional());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
