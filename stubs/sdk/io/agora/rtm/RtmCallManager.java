// Stand-in for Agora RTM: call invitations between two logged-in users, routed by the in-process RtmHub.
package io.agora.rtm;

import java.util.function.Consumer;

import io.agora.rtm.RtmStatusCode.InvitationState;

/**
 * Invitations travel only between RtmClients of this process, through RtmHub's static maps;
 * nothing reaches Agora's servers.
 */
public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /** An offline callee makes the invitation fail with ERR_PEER_OFFLINE after the send succeeds. */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmHub.fail(callback, RtmStatusCode.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        invitation.callerId = client.userId;
        invitation.caller = this;
        invitation.state = InvitationState.SENT;
        RtmHub.ok(callback, null);
        RtmClient callee = RtmHub.online.get(invitation.getCalleeId());
        if (callee == null) {
            invitation.state = InvitationState.FAILURE;
            emit(l -> l.onLocalInvitationFailure(invitation, RtmStatusCode.ERR_PEER_OFFLINE));
            return;
        }
        RemoteInvitation remote = new RemoteInvitation(invitation, callee.getRtmCallManager());
        invitation.remote = remote;
        invitation.state = InvitationState.RECEIVED;
        RtmHub.pending.add(invitation);
        remote.callee.emit(l -> l.onRemoteInvitationReceived(remote));
        emit(l -> l.onLocalInvitationReceivedByPeer(invitation));
    }

    /** Cancels the pending invitation sent as this one; an invitation object that was never sent fails. */
    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        LocalInvitation sent = null;
        for (LocalInvitation p : RtmHub.pending) {
            if (p == invitation) {
                sent = p;
                break;
            }
        }
        if (sent == null) {
            RtmHub.fail(callback, RtmStatusCode.ERR_FAILURE, "no pending invitation");
            return;
        }
        LocalInvitation local = sent;
        RtmHub.pending.remove(local);
        local.state = local.remote.state = InvitationState.CANCELED;
        if (invitation != null) invitation.state = InvitationState.CANCELED;
        RtmHub.ok(callback, null);
        local.caller.emit(l -> l.onLocalInvitationCanceled(local));
        local.remote.callee.emit(l -> l.onRemoteInvitationCanceled(local.remote));
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!answer(invitation, InvitationState.ACCEPTED, callback)) return;
        LocalInvitation local = invitation.local;
        invitation.callee.emit(l -> l.onRemoteInvitationAccepted(invitation));
        local.caller.emit(l -> l.onLocalInvitationAccepted(local, local.getResponse()));
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!answer(invitation, InvitationState.REFUSED, callback)) return;
        LocalInvitation local = invitation.local;
        invitation.callee.emit(l -> l.onRemoteInvitationRefused(invitation));
        local.caller.emit(l -> l.onLocalInvitationRefused(local, local.getResponse()));
    }

    private boolean answer(RemoteInvitation invitation, int state, ResultCallback<Void> callback) {
        if (invitation == null || !RtmHub.pending.remove(invitation.local)) {
            RtmHub.fail(callback, RtmStatusCode.ERR_FAILURE, "no pending invitation");
            return false;
        }
        invitation.state = invitation.local.state = state;
        invitation.local.response = invitation.getResponse();
        RtmHub.ok(callback, null);
        return true;
    }

    void emit(Consumer<RtmCallEventListener> event) {
        RtmHub.post(() -> {
            RtmCallEventListener l = listener;
            if (l != null) event.accept(l);
        });
    }
}
