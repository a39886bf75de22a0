/*
 * Stand-in for the IronSource SDK: a banner, a real View. Its listener (f.a_2) has no impression;
 * the stand-in records a show when the loaded banner is first put on screen.
 */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.f.a_2;

import stub.ads.AdNetworks;

public class y extends FrameLayout {

    a_2 listener;
    private String placementId;
    private boolean shown;

    y(Context context) {
        super(context);
    }

    public void setBannerListener(a_2 listener) {
        this.listener = listener;
    }

    void loaded(String placementId) {
        this.placementId = placementId;
        listener.a();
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
