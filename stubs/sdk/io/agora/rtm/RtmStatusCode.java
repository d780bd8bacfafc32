// Stand-in for Agora RTM: the states, reasons and error codes this stand-in reports.
package io.agora.rtm;

public final class RtmStatusCode {
    public interface ConnectionState {
        int CONNECTION_STATE_DISCONNECTED = 1;
        int CONNECTION_STATE_CONNECTED = 3;
        int CONNECTION_STATE_ABORTED = 5;
    }

    public interface ConnectionChangeReason {
        int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        int CONNECTION_CHANGE_REASON_LOGOUT = 6;
        int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;
    }

    /** getState() of a LocalInvitation or RemoteInvitation. */
    public interface InvitationState {
        int IDLE = 0;
        int SENT = 1;
        int RECEIVED = 2;
        int ACCEPTED = 3;
        int REFUSED = 4;
        int CANCELED = 5;
        int FAILURE = 6;
    }

    /** Invitation not (or no longer) pending. */
    public static final int ERR_FAILURE = 1;
    /** onLocalInvitationFailure: the callee is not logged in. */
    public static final int ERR_PEER_OFFLINE = 1;
    public static final int ERR_NOT_IN_CHANNEL = 3;
    public static final int ERR_PEER_UNREACHABLE = 3;
    public static final int ERR_ALREADY_JOINED = 6;
    public static final int ERR_NOT_LOGGED_IN = 102;

    private RtmStatusCode() {
    }
}
