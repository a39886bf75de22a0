/*
 * Stand-in for the AppLovin SDK: the ad service, and the load every ad makes. A load by zone id
 * fills on the main thread unless a test set the zone to no-fill (code 204) or error (code -103,
 * no network) in stub.ads.AdNetworks.
 */
package com.applovin.sdk;

import stub.ads.AdNetworks;

public class AppLovinAdService {

    static final int NO_FILL = 204;
    static final int NO_NETWORK = -103;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    /** Loads an ad of the zone for the stand-in's ad objects (views, rewarded ads). */
    public static void load(final String zoneId, final AppLovinAdLoadListener listener) {
        final AdNetworks.Result result = AdNetworks.result(zoneId);
        AdNetworks.post(() -> {
            if (result == AdNetworks.Result.FILL) {
                listener.adReceived(new Ad(zoneId));
            } else {
                listener.failedToReceiveAd(result == AdNetworks.Result.NO_FILL ? NO_FILL : NO_NETWORK);
            }
        });
    }

    /** A loaded ad of a zone. */
    public static class Ad implements AppLovinAd {

        public final String zoneId;

        Ad(String zoneId) {
            this.zoneId = zoneId;
        }
    }
}
