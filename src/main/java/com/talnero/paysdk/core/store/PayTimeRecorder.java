package com.talnero.paysdk.core.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Time marks of the current payment, in milliseconds, by key.
 */
public class PayTimeRecorder {

    private static final String KEY_PAY_RESULT_TIME = "key_pay_result_time";

    private static final Map<String, Long> marks = new HashMap<>();

    public static void init() {
        reset();
    }

    /**
     * Marks the moment the payment's result arrived.
     */
    public static synchronized void markEnd() {
        marks.put(KEY_PAY_RESULT_TIME, System.currentTimeMillis());
    }

    /**
     * 0 unless both marks are set.
     */
    public static synchronized long getDuration(String startKey, String endKey) {
        Long start = marks.get(startKey);
        Long end = marks.get(endKey);
        if (start == null || end == null) {
            return 0;
        }
        return end - start;
    }

    public static synchronized void reset() {
        marks.clear();
    }
}
