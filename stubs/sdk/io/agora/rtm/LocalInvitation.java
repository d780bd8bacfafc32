// Stand-in for Agora RTM: a call invitation as its caller sees it.
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String content = "";
    private String channelId = "";
    String response = "";
    int state = RtmStatusCode.InvitationState.IDLE;
    /** Set when sent: the caller's user id and call manager, and the callee's copy. */
    String callerId;
    RtmCallManager caller;
    RemoteInvitation remote;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getResponse() {
        return response;
    }

    public int getState() {
        return state;
    }
}
