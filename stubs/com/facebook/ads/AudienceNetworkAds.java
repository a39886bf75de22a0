/*
 * Stand-in for the Facebook Audience Network SDK: its start, and the load every ad makes. A load
 * fills on the main thread unless a test set the placement to no-fill or error in
 * stub.ads.AdNetworks.
 */
package com.facebook.ads;

import android.content.Context;

import stub.ads.AdNetworks;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        AdNetworks.started("facebook", null);
    }

    static void load(final Ad ad, String placementId, final AdListener listener, final Runnable filled) {
        final AdNetworks.Result result = AdNetworks.result(placementId);
        AdNetworks.post(() -> {
            if (result == AdNetworks.Result.FILL) {
                filled.run();
                listener.onAdLoaded(ad);
            } else if (result == AdNetworks.Result.NO_FILL) {
                listener.onError(ad, new AdError(AdError.NO_FILL, "No fill"));
            } else {
                listener.onError(ad, new AdError(AdError.NETWORK_ERROR, "Network error"));
            }
        });
    }
}
