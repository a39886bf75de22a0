/*
 * Callback interface that the host supplies through AdConfig.Builder to record ad events, clicks
 * and loads, each with a name and string key-value pairs, and optionally tagged with an activity
 * class.
 */
package com.talnero.ads.config;

import android.content.Context;

import java.util.HashMap;

public interface AdTracker {

    /**
     * event tracker
     */
    void trackEvent(Context context, String name, HashMap<String, String> values);

    void trackEvent(Context context, String name, HashMap<String, String> values, Class<?> activity);

    void trackClick(Context context, String name, HashMap<String, String> values);

    void trackLoad(Context context, String name, HashMap<String, String> values);
}
