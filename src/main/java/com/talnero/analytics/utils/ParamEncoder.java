package com.talnero.analytics.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ParamEncoder {

    /**
     * The request text as URL-safe Base64 of its UTF-8 bytes, on one line, so that it can go
     * into a form body as it is. The config server decodes it the same way.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
