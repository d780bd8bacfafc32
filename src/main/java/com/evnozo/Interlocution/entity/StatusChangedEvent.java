package com.evnozo.Interlocution.entity;

/** EventBus event: a state named type changed, e.g. "log_status_changed" after a login. */
public class StatusChangedEvent {

    private final String type;

    public StatusChangedEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
