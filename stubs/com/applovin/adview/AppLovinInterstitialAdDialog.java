/*
 * Stand-in for the AppLovin SDK: the dialog that shows an interstitial. showAndRender reports, on
 * the main thread, displayed and the video's playback, then hidden.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import stub.ads.AdNetworks;

public class AppLovinInterstitialAdDialog {

    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    /**
     * The listener is dropped, so this stub reports no clicks, unlike AppLovin's dialog, which
     * calls it when the ad is tapped.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        this.playbackListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        AdNetworks.shown("applovin", ((AppLovinAdService.Ad) ad).zoneId);
        AdNetworks.post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
        });
        AdNetworks.post(() -> {
            playbackListener.videoPlaybackEnded(ad, 100, true);
            displayListener.adHidden(ad);
        });
    }
}
