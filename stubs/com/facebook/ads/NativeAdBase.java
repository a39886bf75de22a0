/*
 * Stand-in for the Facebook Audience Network SDK: a native ad's common part. It loads; rendering
 * is the app's (nothing in this project renders one).
 */
package com.facebook.ads;

import stub.ads.AdNetworks;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    private final String placementId;
    private NativeAdListener listener;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(this, placementId, listener, () -> { });
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }
}
