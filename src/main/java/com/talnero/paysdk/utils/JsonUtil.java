package com.talnero.paysdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text for logs and toString.
 */
public class JsonUtil {

    /**
     * Builds one JSON object, keys in the order given; a null value leaves its key out.
     */
    public static class JsonStringBuilder {
        private final JSONObject object = new JSONObject();

        public JsonStringBuilder put(String key, String value) {
            return append(key, value);
        }

        public JsonStringBuilder append(String key, int value) {
            return append(key, (Object) value);
        }

        public JsonStringBuilder append(String key, String value) {
            return append(key, (Object) value);
        }

        public JsonStringBuilder append(String key, Object value) {
            try {
                object.put(key, value);
            } catch (JSONException e) {
                object.remove(key);
            }
            return this;
        }

        public String build() {
            return object.toString();
        }
    }
}
