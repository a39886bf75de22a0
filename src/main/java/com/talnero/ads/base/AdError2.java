package com.talnero.ads.base;

/**
 * An ad error: a numeric code (1001 no fill, 1003 no layer, 1005 not initialized, 9003 not this
 * loader's source, 9015 no valid ad...) and an optional message.
 */
public class AdError2 {
    private final int code;
    private final String message;

    public AdError2(int code) {
        this(code, null);
    }

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError2{code=" + code + ", message=" + message + "}";
    }
}
