// Stand-in for Agora RTM: a call invitation as its callee sees it.
package io.agora.rtm;

public class RemoteInvitation {
    private final String callerId;
    private final String content;
    private final String channelId;
    private String response = "";
    int state = RtmStatusCode.InvitationState.RECEIVED;
    final LocalInvitation local;
    /** The callee's call manager. */
    final RtmCallManager callee;

    RemoteInvitation(LocalInvitation local, RtmCallManager callee) {
        this.callerId = local.callerId;
        this.content = local.getContent();
        this.channelId = local.getChannelId();
        this.local = local;
        this.callee = callee;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getResponse() {
        return response;
    }

    /** Sent back to the caller with the accept or refuse. */
    public void setResponse(String response) {
        this.response = response;
    }

    public int getState() {
        return state;
    }
}
