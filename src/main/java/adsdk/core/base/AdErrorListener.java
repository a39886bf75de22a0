/*
 * Receives a failed load with its group, unit and request ids.
 */
package adsdk.core.base;

import com.talnero.ads.base.AdError2;

public interface AdErrorListener {

    void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception);
}
