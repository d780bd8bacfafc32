// Stand-in for Agora RTM: one user's signalling client, served by the in-process RtmHub.
package io.agora.rtm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * context and appId go unused here, whereas the Agora SDK's createInstance sets the client up for
 * that app id.
 */
public class RtmClient {
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    /** Null while logged out. */
    String userId;

    RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    /** A login under a user id already online elsewhere logs that other client out (remote login). */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId.equals(this.userId)) {
            RtmHub.ok(callback, null);
            return;
        }
        RtmHub.drop(this);
        RtmClient other = RtmHub.online.get(userId);
        if (other != null) {
            RtmHub.drop(other);
            other.state(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
        }
        this.userId = userId;
        RtmHub.online.put(userId, this);
        state(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        RtmHub.ok(callback, null);
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId != null) {
            RtmHub.drop(this);
            state(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
        }
        RtmHub.ok(callback, null);
    }

    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        if (userId == null) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        Map<String, Boolean> status = new HashMap<>();
        for (String id : peerIds) status.put(id, RtmHub.online.containsKey(id));
        RtmHub.ok(callback, status);
    }

    /**
     * The options are ignored, so a message to an offline peer always fails here, whereas the SDK
     * can keep it for the peer when enableOfflineMessaging is set.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        if (userId == null) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        RtmClient peer = RtmHub.online.get(peerId);
        if (peer == null) {
            RtmHub.fail(callback, RtmStatusCode.ERR_PEER_UNREACHABLE, "peer unreachable");
            return;
        }
        RtmMessage received = new RtmMessage(message.getText(), System.currentTimeMillis());
        String from = userId;
        RtmHub.ok(callback, null);
        RtmHub.post(() -> peer.listener.onMessageReceived(received, from));
    }

    public RtmMessage createMessage() {
        return new RtmMessage(null, 0);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text, 0);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * These log settings do nothing here beyond returning 0, unlike the SDK, which applies them.
     */
    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setLogFileSize(int fileSizeInKBytes) {
        return 0;
    }

    private void state(int state, int reason) {
        RtmHub.post(() -> listener.onConnectionStateChanged(state, reason));
    }
}
