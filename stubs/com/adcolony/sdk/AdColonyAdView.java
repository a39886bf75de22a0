/*
 * Stand-in for the AdColony SDK: a banner, a real View. It reports opened once, when it is first
 * put on screen (attached to a window).
 */
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.AdNetworks;

public class AdColonyAdView extends FrameLayout {

    private final String zoneId;
    private final AdColonyAdViewListener listener;
    private boolean opened;

    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!opened) {
            opened = true;
            AdNetworks.shown("adcolony", zoneId);
            listener.onOpened(this);
        }
    }
}
