/*
 * Stand-in for the Facebook Audience Network SDK: a banner, a real View. Its impression is
 * reported once, when it is first put on screen (attached to a window).
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.AdNetworks;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private AdListener listener;
    private volatile boolean loaded;
    private boolean impression;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(this, placementId, listener, () -> loaded = true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !impression) {
            impression = true;
            AdNetworks.shown("facebook", placementId);
            listener.onLoggingImpression(this);
        }
    }
}
