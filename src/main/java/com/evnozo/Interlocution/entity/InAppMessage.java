/*
 * Holds one in-app banner and does no work of its own: every field is set and read through plain
 * setters and getters with no checks. The caller decides which kind it is by which fields it
 * fills, and any field never set stays null (duration stays 0).
 */
package com.evnozo.Interlocution.entity;

/**
 * A banner shown over the app for duration ms: a chat message (title, content, sessionId) or a
 * server notice (icon, title, body, their colours, and a link).
 */
public class InAppMessage {

    /**
     * Never checked here, so 0 or a negative value passes through unchanged to whatever shows the
     * banner.
     */
    private long duration;
    private String title;
    private String content;
    private String sessionId;
    private String icon;
    private String body;
    /**
     * Kept as raw text; nothing in this class parses or validates the colour strings, so a bad
     * value only shows up where it is applied.
     */
    private String titleColor;
    private String bodyColor;
    /**
     * Used by the notice kind; a chat banner normally leaves it null and is identified by
     * sessionId instead.
     */
    private String uri;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getBodyColor() {
        return bodyColor;
    }

    public void setBodyColor(String bodyColor) {
        this.bodyColor = bodyColor;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
