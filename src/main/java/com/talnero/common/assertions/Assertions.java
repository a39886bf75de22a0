package com.talnero.common.assertions;

public final class Assertions {
    public static void checkTrue(boolean b, String msg) {
        check(b, msg);
    }

    public static void checkFalse(boolean b, String msg) {
        check(!b, msg);
    }

    public static void checkNotNull(Object obj, String msg) {
        check(obj != null, msg);
    }

    public static void checkNotNull(Object obj) {
        check(obj != null, null);
    }


    /**
     * checkNotBlank trims first, so "  " passes here but fails there.
     */
    public static void checkNotEmpty(String s) {
        check(s != null && s.length() != 0, "value = " + s);
    }

    public static void checkNotBlank(String s) {
        check(s != null && s.trim().length() != 0, "value = " + s);
    }

    public static void check(boolean b, String msg) {
        if (!b) {
            fail(msg);
        }
    }


    public static void check(boolean b) {
        check(b, null);
    }

    /**
     * A failure throws nothing here. The Exception is only built to carry a stack trace to
     * Logger.d.
     */
    public static void fail(String msg) {
        if (msg == null) {
            // A null message is replaced, so the log and the exception always carry text.
            msg = "invoke trace";
        }
        Logger.d("ASSERTION-FAILED", msg, new Exception(msg));
    }
}
