/*
 * Stand-in for the Fyber Marketplace SDK: shows a spot's ad full screen. show reports, on the main
 * thread, the impression, then the video's completion to an added video content controller (the
 * reward of a rewarded ad), then dismissed.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import stub.ads.AdNetworks;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private InneractiveFullscreenAdEventsListener listener;
    private InneractiveFullscreenVideoContentController videoController;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        this.videoController = controller;
    }

    public void show(Context context) {
        if (spot == null || !spot.isReady()) {
            return;
        }
        AdNetworks.shown("fyber", spotId);
        AdNetworks.post(() -> listener.onAdImpression(spot));
        AdNetworks.post(() -> {
            if (videoController != null && videoController.listener != null) {
                videoController.listener.onCompleted();
            }
            listener.onAdDismissed(spot);
        });
    }
}
