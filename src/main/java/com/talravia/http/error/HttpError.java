package com.talravia.http.error;

/**
 * A failed request: the cause and a code (the HTTP status, or one the caller gives).
 */
public class HttpError extends Exception {
    public final int code;
    public final String message;

    public HttpError(Exception cause, int code) {
        super(cause);
        this.code = code;
        // A null cause leaves message null; otherwise it is the cause's own message.
        this.message = cause == null ? null : cause.getMessage();
    }
}
