/* Stand-in for the Unity Ads SDK: its start with the game id. */
package com.unity3d.ads;

import android.content.Context;

import stub.ads.AdNetworks;

public class UnityAds {

    private static volatile boolean initialized;

    public static void initialize(Context context, String gameId) {
        initialized = true;
        AdNetworks.started("unityads", gameId);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
