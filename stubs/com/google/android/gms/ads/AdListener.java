/*
 * Stand-in for the Google Mobile Ads SDK: an ad's listener, every callback a no-op to override.
 * onAdFailedToLoad gets 3 for a no-fill and 2 for a network error.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
