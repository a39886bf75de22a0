/*
 * Callbacks for showing a full-screen ad: failure, display, click, reward and close, where close
 * also reports whether a reward was granted.
 */
package com.talnero.ads.facade;

import com.talnero.ads.base.AdError2;

public interface FullScreenAdListener {

    void onAdFailed(String unitId, AdError2 error);

    void onAdShown(String unitId, String adProvider);

    void onAdClosed(String unitId, String adProvider, boolean hasRewarded);

    void onAdClicked(String unitId, String adProvider);

    void onAdRewarded(String unitId, String adProvider);
}
