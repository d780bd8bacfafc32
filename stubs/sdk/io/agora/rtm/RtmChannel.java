// Stand-in for Agora RTM: one client's handle on a message channel, whose membership the in-process RtmHub keeps.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Membership lives only in RtmHub's static maps, so the members are handles in this process and
 * messages never leave it.
 */
public class RtmChannel {
    final RtmClient client;
    private final String channelId;
    private RtmChannelListener listener;
    boolean joined;
    /** The user id this handle joined under. */
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (joined) {
            RtmHub.fail(callback, RtmStatusCode.ERR_ALREADY_JOINED, "already joined");
            return;
        }
        memberId = client.userId;
        Map<String, RtmChannel> members = RtmHub.channel(channelId);
        RtmChannel before = members.put(memberId, this);
        joined = true;
        RtmHub.ok(callback, null);
        if (before != null) {
            before.joined = false;
            return;
        }
        RtmChannelMember me = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : members.values()) {
            if (other != this) other.emit(l -> l.onMemberJoined(me));
        }
        countChanged(members);
    }

    public void leave(ResultCallback<Void> callback) {
        if (!joined) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        quit();
        RtmHub.ok(callback, null);
    }

    /** Delivered to every other member. */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (!joined) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        RtmHub.ok(callback, null);
        RtmChannelMember from = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : RtmHub.channel(channelId).values()) {
            if (other == this) continue;
            RtmMessage received = new RtmMessage(message.getText(), System.currentTimeMillis());
            other.emit(l -> l.onMessageReceived(received, from));
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (!joined) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        List<RtmChannelMember> list = new ArrayList<>();
        for (String id : RtmHub.channel(channelId).keySet()) list.add(new RtmChannelMember(id, channelId));
        RtmHub.ok(callback, list);
    }

    public void release() {
        if (joined) quit();
        listener = null;
    }

    void quit() {
        Map<String, RtmChannel> members = RtmHub.channel(channelId);
        members.remove(memberId, this);
        joined = false;
        if (members.isEmpty()) {
            RtmHub.channels.remove(channelId);
            return;
        }
        RtmChannelMember me = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : members.values()) other.emit(l -> l.onMemberLeft(me));
        countChanged(members);
    }

    private static void countChanged(Map<String, RtmChannel> members) {
        int count = members.size();
        for (RtmChannel ch : members.values()) ch.emit(l -> l.onMemberCountUpdated(count));
    }

    private void emit(Consumer<RtmChannelListener> event) {
        RtmHub.post(() -> {
            RtmChannelListener l = listener;
            if (l != null) event.accept(l);
        });
    }
}
