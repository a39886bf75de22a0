package com.talnero.paysdk.rest;

/**
 * A failed pay request; code is one of RestClient's codes or the HTTP status.
 */
public class RestException extends Exception {
    public int code;

    public RestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RestException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public RestException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
