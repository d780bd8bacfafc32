package com.evnozo.Interlocution.api;

/** Told how many chat lines arrived while the list was scrolled away from its end. */
public interface UnreadCountListener {

    void onUnreadChanged(int unreadLength);
}
