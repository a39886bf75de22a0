/* Stand-in for the IronSource SDK: the demand-only interstitial listener, by instance id. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {

    void onInterstitialAdReady(String placementId);

    void onInterstitialAdLoadFailed(String placementId, IronSourceError error);

    void onInterstitialAdOpened(String placementId);

    void onInterstitialAdShowFailed(String placementId, IronSourceError error);

    void onInterstitialAdClosed(String placementId);

    void onInterstitialAdClicked(String placementId);
}
