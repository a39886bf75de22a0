/*
 * Stand-in for the AdColony SDK: configure, and requests by zone id (names as the code calls them:
 * a(zone, j) interstitial, a(zone, j, a_2) interstitial with ad options, which is the rewarded
 * loader's call and gives a rewarded ad, a(zone, d_2, b_2, a_2) banner, a(l) the reward
 * listener). A request fills on the main thread unless the SDK is not configured or a test set
 * the zone to no-fill or error in stub.ads.AdNetworks; AdColony has one failure callback, not
 * filled, for all three.
 */
package com.adcolony.sdk;

import android.app.Application;

import stub.ads.AdNetworks;

public class AdColony {

    private static volatile Application application;
    static volatile l rewardListener;

    public static boolean configure(Application app, AdColonyAppOptions options, String appId, String... zoneIds) {
        application = app;
        AdNetworks.started("adcolony", appId);
        return true;
    }

    public static boolean a(String zoneId, j listener) {
        return requestInterstitial(zoneId, listener, false);
    }

    public static boolean a(String zoneId, j listener, a_2 options) {
        return requestInterstitial(zoneId, listener, true);
    }

    public static boolean a(final String zoneId, final d_2 listener, b_2 size, a_2 options) {
        final boolean fills = fills(zoneId);
        AdNetworks.post(() -> {
            if (fills) {
                listener.a(new c_2(application, zoneId, listener));
            } else {
                listener.a(new m(zoneId));
            }
        });
        return application != null;
    }

    public static boolean a(l listener) {
        rewardListener = listener;
        return true;
    }

    private static boolean requestInterstitial(final String zoneId, final j listener, final boolean rewarded) {
        final boolean fills = fills(zoneId);
        AdNetworks.post(() -> {
            if (fills) {
                listener.a(new i(zoneId, listener, rewarded));
            } else {
                listener.a(new m(zoneId));
            }
        });
        return application != null;
    }

    private static boolean fills(String zoneId) {
        return application != null && AdNetworks.result(zoneId) == AdNetworks.Result.FILL;
    }
}
