/* Stand-in for the Fyber Marketplace SDK: its start, stop and consent setting. */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import stub.ads.AdNetworks;

public class InneractiveAdManager {

    private static volatile boolean initialized;

    public static void initialize(Context context, String appId) {
        initialized = true;
        AdNetworks.started("fyber", appId);
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void destroy() {
        initialized = false;
    }

    public static void setGdprConsent(boolean consent) {
    }
}
