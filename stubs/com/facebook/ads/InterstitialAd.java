/*
 * Stand-in for the Facebook Audience Network SDK: an interstitial. A show reports, on the main
 * thread, displayed and the impression, then dismissed.
 */
package com.facebook.ads;

import android.content.Context;

import stub.ads.AdNetworks;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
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
        AdNetworks.post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        });
        // Nothing is put on screen, and dismissed follows displayed at once, unlike the Audience
        // Network SDK, where dismissal waits for the user to close the ad.
        AdNetworks.post(() -> listener.onInterstitialDismissed(this));
        return true;
    }
}
