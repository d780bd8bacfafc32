// Backend replacement: an error reply, sent as {"code":..,"msg":..} with HTTP status 400.
package com.evnozo.backend;

public class ApiError extends RuntimeException {

    final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
