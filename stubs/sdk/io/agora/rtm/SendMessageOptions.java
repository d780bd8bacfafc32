// Stand-in for Agora RTM: send options (kept for the callers; the in-process hub stores nothing offline).
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}
