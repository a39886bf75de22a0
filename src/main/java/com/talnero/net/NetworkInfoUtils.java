/*
 * Answers connectivity questions from ConnectivityManager's active network and offers small stream
 * helpers. The getNetwork* variants and the isConnected pair each delegate to one method, so every
 * member of a group returns the same answer. readString drains a stream into text, and close
 * swallows failures while closing.
 */
package com.talnero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class NetworkInfoUtils {

    /**
     * The active network as (mobile connected, wifi connected); (false, false) means offline. Any
     * connected network that is not wifi counts as mobile.
     */
    public static Pair<Boolean, Boolean> getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is still connecting counts as offline and gives (false,
        // false).
        if (info == null || !info.isConnected()) {
            return new Pair<>(false, false);
        }
        // TYPE_WIFI gives (false, true), and TYPE_MOBILE gives (true, false). Any other connected
        // type, such as ethernet, also gives (true, false).
        boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
        return new Pair<>(!wifi, wifi);
    }

    public static Pair<Boolean, Boolean> getNetworkInfo(Context context) {
        return getNetworkType(context);
    }

    public static Pair<Boolean, Boolean> getNetworkState(Context context) {
        return getNetworkType(context);
    }

    public static Pair<Boolean, Boolean> getNetworkStatus(Context context) {
        return getNetworkType(context);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so callers
        // report offline instead of failing.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Reads the whole stream as UTF-8 text; the stream is closed afterwards when close is true.
     */
    public static String readString(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Raw bytes are collected and decoded only once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes whole.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws, and the read's IOException still
            // propagates. A failure while closing is ignored.
            if (close) {
                close(in);
            }
        }
    }

    public static String readStreamToString(InputStream in, boolean close) throws IOException {
        return readString(in, close);
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
