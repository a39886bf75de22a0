/*
 * Static rewarded-ad entry point that mirrors InterstitialAd but passes the constant 15 to
 * FullScreenAdHelper. It also reports badge views to AdCacheReporter. Readiness checks take a
 * scene and an optional sub-portal.
 */
package com.talnero.ads.facade;

import com.talnero.ads.loader.helper.FullScreenAdHelper;

import com.talnero.common.assertions.Logger;
import app.stats2.AdCacheReporter;

public class RewardedAd {

    public static void loadAd(String unitId) {
        loadAd(unitId, null);
    }

    public static void loadAd(String unitId, AdLoadListener listener) {
        // The same rule as InterstitialAd applies: a non-null listener sets the load-for-show
        // flag.
        loadAd(unitId, listener, listener != null);
    }

    public static void loadAd(String unitId, AdLoadListener listener, boolean start) {
        Logger.debug("RewardedAd", "#loadAd unitId = " + unitId + ", adListener = " + listener + ", isLoadForShow =" + start);
        FullScreenAdHelper.loadFullScreenAd(unitId, listener, 15, start);
    }

    public static void showAd(String unitId, FullScreenAdListener listener) {
        Logger.debug("RewardedAd", "#showAd unitId = " + unitId + ", adListener = " + listener);
        FullScreenAdHelper.showFullScreenAd(unitId, listener, 15);
    }

    /**
     * Reports one badge view per sub-portal. With no sub-portals, or a null array, one report with
     * an empty sub-portal is sent. For example, showBadgeView("home", "a", "b") sends ("home","a")
     * and then ("home","b").
     */
    public static void showBadgeView(String scene, String... subPortals) {
        String subPortal;
        if (subPortals == null || subPortals.length == 0) {
            Logger.debug("RewardedAd", "#showRewardedBadgeView"
                    + " scene = " + scene
            );
            AdCacheReporter.reportBadgeView(scene, "");
        } else {
            for (int i = 0; i < subPortals.length; i++) {
                subPortal = subPortals[i];
                Logger.debug("RewardedAd", "#showRewardedBadgeView"
                        + " scene = " + scene
                        + " , subPortal = " + subPortal
                );
                AdCacheReporter.reportBadgeView(scene, subPortal);
            }
        }
    }

    public static boolean isAdReady(String unitId, String scene) {
        // Defaults the sub-portal to the empty string, whereas InterstitialAd passes null.
        return isAdReady(unitId, scene, "");
    }

    public static boolean isAdReady(String unitId, String scene, String subPortal) {
        boolean isAdReady = FullScreenAdHelper.hasFullScreenAdCache(unitId, 15, scene, subPortal);
        Logger.debug("RewardedAd", "#isAdReady"
                + " unitId = " + unitId
                + " ,isAdReady =" + isAdReady
                + ", scene = " + scene
                + ", subPortal = " + subPortal
        );
        return isAdReady;
    }
}
