/*
 * A thin static entry point: the config is read from AppContext, init passes the application and
 * config on to AppContext, and turning ads on or off only toggles AdCacheReporter.
 */
package com.talnero.ads.config;

import android.app.Application;

import sdk.core.runtime.AppContext;
import app.stats2.AdCacheReporter;

public class AdManager {

    public static AdConfig getConfig() {
        return AppContext.config;
    }

    public static void init(Application context, AdConfig config) {
        AppContext.init(context, config);
    }

    public static void enableAds() {
        AdCacheReporter.enable();
    }

    public static void disableAds() {
        AdCacheReporter.disable();
    }

}
