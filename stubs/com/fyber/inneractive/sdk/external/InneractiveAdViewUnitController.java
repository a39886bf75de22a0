/*
 * Stand-in for the Fyber Marketplace SDK: shows a spot's banner in a layout. bindView puts a real
 * ad View in it; its impression is reported once, when it is first put on screen (attached to a
 * window).
 */
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

import stub.ads.AdNetworks;

public class InneractiveAdViewUnitController extends InneractiveUnitController {

    private InneractiveAdViewEventsListener listener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup layout) {
        layout.addView(new View(layout.getContext()) {
            private boolean impression;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!impression) {
                    impression = true;
                    AdNetworks.shown("fyber", spotId);
                    listener.onAdImpression(spot);
                }
            }
        });
    }
}
