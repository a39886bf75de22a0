/*
 * Stand-in for the AdColony SDK: an interstitial. show() shows it: on the main thread, opened,
 * then for a rewarded ad the reward listener's reward, then closed.
 */
package com.adcolony.sdk;

import stub.ads.AdNetworks;

public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private final boolean rewarded;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener, boolean rewarded) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.rewarded = rewarded;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        AdNetworks.shown("adcolony", zoneId);
        AdNetworks.post(() -> listener.onOpened(this));
        AdNetworks.post(() -> {
            AdColonyRewardListener rewardListener = AdColony.rewardListener;
            if (rewarded && rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(1, "reward"));
            }
            listener.onClosed(this);
        });
        return true;
    }

    public boolean isExpired() {
        return false;
    }
}
