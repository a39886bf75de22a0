/* Stand-in for the MoPub SDK: its start, which finishes at once and calls its listener. */
package com.mopub.common;

import android.content.Context;

import stub.ads.AdNetworks;

public class MoPub {

    private static volatile boolean initialized;

    public static void initializeSdk(Context context, String adUnitId, SdkInitializationListener listener) {
        initialized = true;
        AdNetworks.started("mopub", adUnitId);
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}
