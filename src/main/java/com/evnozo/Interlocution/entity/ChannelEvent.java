package com.evnozo.Interlocution.entity;

/** The event the app's channel currently runs: its id and type, which the event's requests name. */
public class ChannelEvent {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
