/*
 * Every level method puts tagPrefix in front of the tag and calls android.util.Log directly; the
 * varargs forms first go through format. No log method checks isEnabled, so output does not depend
 * on the debug switch.
 */
package com.talnero.common.assertions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.talnero.common.cache.GlobalStore;

/**
 * Static log calls in the forms the SDK uses; everything goes to android.util.Log under the tag
 * prefix. The debug switch is the host app's debuggable flag: isEnabled, isDebugEnabled,
 * isDebugVersion and isDebugging are that one switch.
 */
public final class Logger {

    /**
     * Starts empty, and setTagPrefix maps null to "", so the text "null" never ends up in a tag.
     */
    private static String tagPrefix = "";

    public static void setTagPrefix(String prefix) {
        tagPrefix = prefix == null ? "" : prefix;
    }

    public static boolean isEnabled() {
        Context context = GlobalStore.getContext();
        // This is false while GlobalStore has no context. Otherwise it tests the FLAG_DEBUGGABLE
        // bit of the host's ApplicationInfo flags.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    public static boolean isDebugVersion() {
        return isEnabled();
    }

    public static boolean isDebugging() {
        return isEnabled();
    }

    public static void v(String tag, String msg) {
        Log.v(tagPrefix + tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    /**
     * The throwable's toString becomes the message, and its stack trace is attached.
     */
    public static void verboseError(String tag, Throwable tr) {
        Log.v(tagPrefix + tag, String.valueOf(tr), tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tagPrefix + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tagPrefix + tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * A call with only a tag and a message picks debug(String, String), so the format path runs
     * only when arguments are given.
     */
    public static void debug(String tag, String format, Object... args) {
        d(tag, format(format, args));
    }

    public static void debugFormat(String tag, String format, Object... args) {
        d(tag, format(format, args));
    }

    public static void debugError(String tag, String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tagPrefix + tag, msg);
    }

    public static void info(String tag, String format, Object... args) {
        info(tag, format(format, args));
    }

    public static void infof(String tag, String format, Object... args) {
        info(tag, format(format, args));
    }

    public static void infoException(String tag, String msg, Throwable tr) {
        Log.i(tagPrefix + tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tagPrefix + tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String format, Object... args) {
        w(tag, format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tagPrefix + tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tagPrefix + tag, String.valueOf(tr), tr);
    }

    public static void logError(String tag, Throwable tr) {
        error(tag, tr);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is returned as it is, so a plain message such as "50%" is
        // never parsed as a pattern.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
