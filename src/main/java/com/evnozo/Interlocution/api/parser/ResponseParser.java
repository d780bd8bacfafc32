package com.evnozo.Interlocution.api.parser;

import com.evnozo.Interlocution.api.ApiResponse;

import org.json.JSONException;

/** Turns a reply body into the object handed to a request's callback; by default an ApiResponse. */
public class ResponseParser {

    public Object parse(String json) throws JSONException {
        return ApiResponse.parse(json);
    }
}
