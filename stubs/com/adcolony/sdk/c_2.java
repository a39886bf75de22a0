/*
 * Stand-in for the AdColony SDK: a banner, a real View. It reports opened once, when it is first
 * put on screen (attached to a window).
 */
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.AdNetworks;

public class c_2 extends FrameLayout {

    private final String zoneId;
    private final d_2 listener;
    private boolean opened;

    c_2(Context context, String zoneId, d_2 listener) {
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
            listener.b(this);
        }
    }
}
