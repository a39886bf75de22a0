/* Stand-in for the IronSource SDK: the demand-only rewarded video listener, by instance id. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener {

    void onRewardedVideoAdLoadSuccess(String placementId);

    void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error);

    void onRewardedVideoAdOpened(String placementId);

    void onRewardedVideoAdShowFailed(String placementId, IronSourceError error);

    void onRewardedVideoAdClosed(String placementId);

    void onRewardedVideoAdClicked(String placementId);

    void onRewardedVideoAdRewarded(String placementId);
}
