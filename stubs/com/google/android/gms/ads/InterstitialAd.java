/*
 * Stand-in for the Google Mobile Ads SDK: an interstitial. A load fills on the main thread unless
 * a test set the unit to no-fill (code 3) or error (code 2, network) in stub.ads.AdNetworks; the
 * listener set at callback time hears it. A show reports, on the main thread, opened and the
 * impression, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import stub.ads.AdNetworks;

public class InterstitialAd {

    static final int NETWORK_ERROR = 2;
    static final int NO_FILL = 3;

    private String adUnitId;
    private volatile AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdNetworks.Result result = AdNetworks.result(adUnitId);
        AdNetworks.post(() -> {
            if (result == AdNetworks.Result.FILL) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(result == AdNetworks.Result.NO_FILL ? NO_FILL : NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdNetworks.shown("admob", adUnitId);
        AdNetworks.post(() -> {
            listener.onAdOpened();
            listener.onAdImpression();
        });
        AdNetworks.post(() -> listener.onAdClosed());
    }
}
