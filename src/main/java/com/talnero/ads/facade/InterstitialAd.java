/*
 * Static interstitial entry point that forwards load, show and readiness checks to
 * FullScreenAdHelper. Every call passes the same constant 5, where RewardedAd passes 15, and
 * readiness checks pass a null sub-portal.
 */
package com.talnero.ads.facade;

import com.talnero.ads.loader.helper.FullScreenAdHelper;

import com.talnero.common.assertions.Logger;

public class InterstitialAd {

    public static void loadAd(String unitId) {
        loadAd(unitId, null);
    }

    public static void loadAd(String unitId, AdLoadListener listener) {
        // Load-for-show is inferred from whether a listener is given: loadAd(id) preloads with
        // start false, while loadAd(id, listener) passes start true.
        loadAd(unitId, listener, listener != null);
    }

    public static void loadAd(final String unitId, final AdLoadListener listener, final boolean start) {
        Logger.debug("InterstitialAd", "#loadAd unitId = " + unitId + ", adListener = " + listener + ", isLoadForShow = " + start);
        FullScreenAdHelper.loadFullScreenAd(unitId, listener, 5, start);
    }

    public static void showAd(final String unitId, final FullScreenAdListener listener) {
        Logger.debug("InterstitialAd", "#showAd unitId = " + unitId + ", adListener = " + listener);
        FullScreenAdHelper.showFullScreenAd(unitId, listener, 5);
    }

    public static boolean isAdReady(String unitId, String scene) {
        boolean isAdReady = FullScreenAdHelper.hasFullScreenAdCache(unitId, 5, scene, null);
        Logger.debug("InterstitialAd", "#isAdReady "
                + " unitId = " + unitId
                + ", isAdReady =" + isAdReady
                + " scene = " + scene
        );
        return isAdReady;
    }
}
