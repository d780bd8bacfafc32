package com.evnozo.Interlocution.api.parser;

import com.evnozo.Interlocution.entity.LiveMessage;
import com.google.gson.Gson;

/** Reads and writes the JSON text of live room messages. */
public class LiveMessageParser {

    private static final Gson GSON = new Gson();

    public LiveMessage parse(String json) {
        return GSON.fromJson(json, LiveMessage.class);
    }

    public String format(LiveMessage message) {
        return GSON.toJson(message);
    }
}
