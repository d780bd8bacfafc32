// Stand-in for Agora RTM: a text message (made by RtmClient.createMessage).
package io.agora.rtm;

public class RtmMessage {
    private String text;
    private final long serverReceivedTs;

    RtmMessage(String text, long serverReceivedTs) {
        this.text = text;
        this.serverReceivedTs = serverReceivedTs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** When the hub delivered it (0 on a message not yet sent). */
    public long getServerReceivedTs() {
        return serverReceivedTs;
    }
}
