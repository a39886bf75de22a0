package com.talnero.ads.facade;

import com.talnero.ads.error.AdError;

/**
 * Receives load results, keyed by the unit id that was passed to loadAd.
 */
public interface AdLoadListener {

    void onAdLoaded(String unitId, AdResponse response);

    void onAdError(String unitId, AdError error);
}
