/*
 * Stand-in for the AdColony SDK: configure, and requests by zone id (requestInterstitial, whose
 * form with ad options is the rewarded loader's call and gives a rewarded ad, requestAdView for a
 * banner, setRewardListener). A request fills on the main thread unless the SDK is not configured
 * or a test set the zone to no-fill or error in stub.ads.AdNetworks; AdColony has one failure
 * callback, not filled, for all three.
 */
package com.adcolony.sdk;

import android.app.Application;

import stub.ads.AdNetworks;

public class AdColony {

    private static volatile Application application;
    static volatile AdColonyRewardListener rewardListener;

    public static boolean configure(Application app, AdColonyAppOptions options, String appId, String... zoneIds) {
        application = app;
        AdNetworks.started("adcolony", appId);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return request(zoneId, listener, false);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        return request(zoneId, listener, true);
    }

    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        final boolean fills = fills(zoneId);
        AdNetworks.post(() -> {
            if (fills) {
                listener.onRequestFilled(new AdColonyAdView(application, zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return application != null;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    private static boolean request(final String zoneId, final AdColonyInterstitialListener listener, final boolean rewarded) {
        final boolean fills = fills(zoneId);
        AdNetworks.post(() -> {
            if (fills) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener, rewarded));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return application != null;
    }

    private static boolean fills(String zoneId) {
        return application != null && AdNetworks.result(zoneId) == AdNetworks.Result.FILL;
    }
}
