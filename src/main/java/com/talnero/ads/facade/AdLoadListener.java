/*
 * Reports the outcome of a load for each unit id: either a wrapped result or an error.
 */
package com.talnero.ads.facade;

import com.talnero.ads.base.AdError2;

public interface AdLoadListener {

    void onAdLoaded(String unitId, AdResponse response);

    void onAdError(String unitId, AdError2 error);
}
