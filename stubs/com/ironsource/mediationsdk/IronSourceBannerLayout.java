/*
 * Stand-in for the IronSource SDK: a banner, a real View. Its listener (sdk.BannerListener) has no
 * impression; the stand-in records a show when the loaded banner is first put on screen.
 */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

import stub.ads.AdNetworks;

public class IronSourceBannerLayout extends FrameLayout {

    BannerListener listener;
    private String placementId;
    private boolean shown;

    IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    void loaded(String placementId) {
        this.placementId = placementId;
        listener.onBannerAdLoaded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (placementId != null && !shown) {
            shown = true;
            AdNetworks.shown("ironsource", placementId);
        }
    }
}
