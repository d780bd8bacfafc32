/*
 * A mutable row model for the message center. Every field except time and tags has a setter, so
 * those two are only filled from outside. compareTo drives the order, so sorting a list of rows
 * with Collections.sort gives the order the rows are shown in.
 */
package com.evnozo.Interlocution.entity;

import java.util.ArrayList;

/**
 * One row of the message center: the latest message of its type. Rows sort with the untimed ones
 * (the built-in entries) first, then newest first.
 */
public class MessageItem implements Comparable<MessageItem> {

    private int type;
    private String title;
    private String content;
    private String link;
    private String icon;
    private int unreadCount;
    /**
     * 0 marks an untimed row; any non-zero value is compared as a plain long.
     */
    private long time;
    private ArrayList<MessageTag> tags;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTime() {
        return time;
    }

    public ArrayList<MessageTag> getTags() {
        return tags;
    }

    @Override
    public int compareTo(MessageItem other) {
        // Splits first on whether each row is untimed. For example, times 0, 500 and 900 sort as
        // 0, 900, 500: 0 against 500 differ in zero-ness, so 0 goes first.
        if ((time == 0) != (other.time == 0)) {
            return time == 0 ? -1 : 1;
        }
        // other comes first to give newest first: for 900 against 500, Long.compare(500, 900) is
        // -1, so 900 sorts ahead. Two untimed rows compare as equal.
        return Long.compare(other.time, time);
    }
}
