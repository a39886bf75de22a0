/*
 * Stand-in for the MoPub SDK: an interstitial. load fills on the main thread unless a test set the
 * unit to no-fill or error in stub.ads.AdNetworks; show reports, on the main thread, shown, then
 * dismissed.
 */
package com.mopub.mobileads;

import android.app.Activity;

import stub.ads.AdNetworks;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private volatile boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Keywords are dropped here, unlike MoPub, which sends them with the ad request for targeting.
     */
    public void setKeywords(String keywords) {
    }

    public void load() {
        final MoPubErrorCode error = MoPubErrorCode.of(adUnitId);
        AdNetworks.post(() -> {
            if (error == null) {
                ready = true;
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, error);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        AdNetworks.shown("mopub", adUnitId);
        AdNetworks.post(() -> listener.onInterstitialShown(this));
        // Dismissed follows shown with nothing on screen, unlike MoPub, where dismissal waits for
        // the user to close the interstitial.
        AdNetworks.post(() -> listener.onInterstitialDismissed(this));
        return true;
    }
}
