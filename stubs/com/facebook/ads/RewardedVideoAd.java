/*
 * Stand-in for the Facebook Audience Network SDK: a rewarded video. A show reports, on the main
 * thread, the impression, then completed (the reward), then closed.
 */
package com.facebook.ads;

import android.content.Context;

import stub.ads.AdNetworks;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private boolean shown;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return shown;
    }

    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        AdNetworks.shown("facebook", placementId);
        AdNetworks.post(() -> listener.onLoggingImpression(this));
        AdNetworks.post(() -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }
}
