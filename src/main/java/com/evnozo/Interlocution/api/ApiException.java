package com.evnozo.Interlocution.api;

/** A failed request: the server's error code and message, or -1 when the server was not reached. */
public class ApiException extends Exception {

    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
