package com.evnozo.Interlocution.entity;

import com.evnozo.Interlocution.api.ApiResponse;

/** Tells which EventBus event an ApiResponse is. */
public class EventChecker {

    public static boolean matches(ApiResponse event, String type) {
        return event != null && type.equals(event.getType());
    }
}
