/*
 * Condition checks that all reduce to check, which calls fail only when the condition is false;
 * fail logs the message with a fresh Exception under the ASSERTION-FAILED tag and throws nothing
 * itself.
 */
package com.talnero.common.assertions;

public final class Assertions {
    public static void checkTrue(boolean condition, String msg) {
        check(condition, msg);
    }

    public static void checkFalse(boolean condition, String msg) {
        check(!condition, msg);
    }

    public static void checkNotNull(Object obj, String msg) {
        check(obj != null, msg);
    }

    public static void checkNotNull(Object obj) {
        check(obj != null, null);
    }


    public static void checkNotEmpty(String value) {
        check(value != null && value.length() != 0, "value = " + value);
    }

    public static void checkNotBlank(String value) {
        // Whitespace-only strings fail here because trim removes them, e.g. "  " trims to length
        // 0; a null value is reported as "value = null".
        check(value != null && value.trim().length() != 0, "value = " + value);
    }

    public static void check(boolean condition, String msg) {
        if (!condition) {
            fail(msg);
        }
    }


    public static void check(boolean condition) {
        check(condition, null);
    }

    public static void fail(String msg) {
        if (msg == null) {
            msg = "invoke trace";
        }
        Logger.d("ASSERTION-FAILED", msg, new Exception(msg));
    }
}
