package com.talnero.analytics;

import android.util.Pair;

public final class EventValues {

    /**
     * The label of a (mobile, wifi) network pair: "wifi", "mobile" or "offline".
     */
    public static String getNetworkValue(Pair<Boolean, Boolean> network) {
        if (network == null) {
            return "offline";
        }
        if (Boolean.TRUE.equals(network.second)) {
            return "wifi";
        }
        if (Boolean.TRUE.equals(network.first)) {
            return "mobile";
        }
        return "offline";
    }

    /**
     * The bucket of value among ascending bounds: below the first bound gives "<1", between two
     * bounds "2-3" (lower bound included), from the last bound on ">=50".
     */
    public static String getRangeValue(float value, float[] bounds) {
        if (value < bounds[0]) {
            return "<" + label(bounds[0]);
        }
        for (int i = 1; i < bounds.length; i++) {
            if (value < bounds[i]) {
                return label(bounds[i - 1]) + "-" + label(bounds[i]);
            }
        }
        return ">=" + label(bounds[bounds.length - 1]);
    }

    public static String getDurationScope(float value, float[] bounds) {
        return getRangeValue(value, bounds);
    }

    public static String format(float value, float[] bounds) {
        return getRangeValue(value, bounds);
    }

    // Whole numbers lose their ".0", so 2.0 is written "2" and 0.5 stays "0.5".
    private static String label(float bound) {
        if (bound == (long) bound) {
            return String.valueOf((long) bound);
        }
        return String.valueOf(bound);
    }
}
