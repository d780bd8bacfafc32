/*
 * Shared setup for live room tests. start resets the backend, the RTM hub and local remarks, then
 * signs in a user with a saved nickname. enter runs the RTM service, taps a room in the live list
 * and waits until the user has joined its channel. The view helpers find text across a screen and
 * send chat through LiveChatActivity. Peer logs another uid into the same in-process RTM hub,
 * records what it receives and sends messages in the format LiveMessageParser reads.
 */
package com.evnozo.Interlocution.live;

import static com.evnozo.Interlocution.TestBackend.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnozo.Interlocution.LiveChatActivity;
import com.evnozo.Interlocution.LiveListActivity;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.parser.LiveMessageParser;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.evnozo.Interlocution.entity.MarkNickName;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.service.RTMService;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmHub;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

/** Live room tests: backend, a signed-in user (profile done, no remarks yet), rooms entered from the list, other RTM users. */
final class LiveRig {

    static JSONObject seed() {
        return TestBackend.seed();
    }

    static void start(JSONObject data, int uid) throws Exception {
        // Unlike AccountTestBase.start, data must not be null here, because it is both started and
        // read for the user.
        TestBackend.start(data);
        RtmHub.reset();
        MyApplication.isLinking = false;
        TestBackend.signIn(uid, user(data, uid).getString("token"));
        // The saved profile holds only the nickname, enough for the app to treat the profile as
        // done.
        UserInfo profile = new UserInfo();
        profile.setNickname(user(data, uid).getString("nickname"));
        PrefUtils.saveUserInfo(RuntimeEnvironment.getApplication(), profile, false);
        boolean[] cleared = {false};
        // Deletes all MarkNickName rows asynchronously and waits for the callback, so no remark
        // from another test remains.
        LitePal.deleteAllAsync(MarkNickName.class).listen(rows -> cleared[0] = true);
        await(() -> cleared[0]);
    }

    static JSONObject user(JSONObject data, int uid) throws Exception {
        JSONArray users = data.getJSONArray("users");
        int i = 0;
        // Linear search that assumes uid is present. If it is not, getJSONObject throws past the
        // last index.
        while (users.getJSONObject(i).getInt("uid") != uid) {
            i++;
        }
        return users.getJSONObject(i);
    }

    /** Taps the room titled title in the live list; the room has joined its RTM channel. */
    static LiveRoomActivity enter(String title, String channel) {
        // the RTM service, as the system runs it once MyApplication.loginNim has started it
        Robolectric.buildService(RTMService.class).create().startCommand(0, 1);
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        await(() -> find(list.getWindow().getDecorView(), title) != null);
        click(list, title);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The room counts as entered only once the current user's uid is among the channel's
        // members in the hub.
        await(() -> RtmHub.members(channel).contains("" + MyApplication.getInstance().getCurrentUser().getUid()));
        return room;
    }

    static TextView find(View view, String text) {
        // Only shown TextViews count. The search is depth-first in child order and returns the
        // first match.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return (TextView) view;
        }
        TextView found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Clicks the view showing text, or its nearest clickable parent. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest view with a click listener, because text often sits inside a
        // clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String text(Object screen, int id) {
        // screen may be a Dialog or an Activity, and id is looked up in whichever it is.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The latest dialog, once one holding viewId shows. */
    static Dialog dialog(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types text in the room's chat input and sends it. */
    static void say(Activity room, String text) {
        await(() -> true);
        room.findViewById(R.id.tv_chat).performClick();
        // The chat button starts LiveChatActivity for a result. The test builds it from that
        // intent, sends the text and passes its result code and intent back to the room.
        ShadowActivity.IntentForResult ask = shadowOf(room).getNextStartedActivityForResult();
        LiveChatActivity input = Robolectric.buildActivity(LiveChatActivity.class, ask.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
        shadowOf(room).receiveResult(ask.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    static String chat(Activity room) {
        StringBuilder lines = new StringBuilder();
        ViewGroup list = room.findViewById(R.id.list_channel);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins each row's tv_content text, one line per row, each ending in a newline.
            lines.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText()).append('\n');
        }
        return lines.toString();
    }

    static LiveMessage message(int type, int from, int to) {
        LiveMessage m = new LiveMessage();
        m.setType(type);
        m.setFromUid(from);
        m.setToUid(to);
        return m;
    }

    /** Another RTM user in a room's channel: what it is sent, and what it sends. */
    static final class Peer {
        final List<LiveMessage> got = new ArrayList<>();
        private final RtmClient client;
        private final RtmChannel channel;

        Peer(int uid, String channelId) {
            // One proxy serves as both the channel and the client listener. Only onMessageReceived
            // whose second argument is a channel member is recorded, and every other callback
            // returns null.
            Object listener = Proxy.newProxyInstance(Peer.class.getClassLoader(),
                    new Class<?>[]{RtmChannelListener.class, RtmClientListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onMessageReceived") && args[1] instanceof RtmChannelMember) {
                            got.add(new LiveMessageParser().parse(((RtmMessage) args[0]).getText()));
                        }
                        return null;
                    });
            client = RtmHub.newClient((RtmClientListener) listener);
            // Logs in under the peer's uid as a string, then creates and joins the channel with
            // the same listener.
            client.login("t", "" + uid, null);
            channel = client.createChannel(channelId, (RtmChannelListener) listener);
            channel.join(null);
        }

        void send(LiveMessage message) {
            channel.sendMessage(client.createMessage(new LiveMessageParser().format(message)), new SendMessageOptions(), null);
        }

        /** The last message of type received, once one is. */
        LiveMessage await(int type) {
            TestBackend.await(() -> got.stream().anyMatch(m -> m.getType() == type));
            // The reduce keeps the last matching message, so a later message of the same type
            // replaces an earlier one.
            return got.stream().filter(m -> m.getType() == type).reduce((a, b) -> b).get();
        }
    }
}
