/*
 * Stand-in for the Unity Ads SDK: banners by placement id, reported to the one listener set at the
 * time of each callback. A load gives, on the main thread, a real View unless there is no activity
 * or a test set the placement to no-fill or error in stub.ads.AdNetworks (Unity reports every
 * failure as onUnityBannerError with a message). The banner reports its show once, when it is first
 * put on screen (attached to a window).
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.services.banners.view.BannerPosition;

import stub.ads.AdNetworks;

public class UnityBanners {

    private static volatile IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition position) {
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        final AdNetworks.Result result = AdNetworks.result(placementId);
        AdNetworks.post(() -> {
            if (activity == null) {
                listener.onUnityBannerError("no activity to show the banner in");
            } else if (result == AdNetworks.Result.FILL) {
                listener.onUnityBannerLoaded(placementId, new BannerView(activity, placementId));
            } else {
                listener.onUnityBannerError(result == AdNetworks.Result.NO_FILL ? "no fill" : "network error");
            }
        });
    }

    private static class BannerView extends FrameLayout {

        private final String placementId;
        private boolean shown;

        BannerView(Activity activity, String placementId) {
            super(activity);
            this.placementId = placementId;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!shown) {
                shown = true;
                AdNetworks.shown("unityads", placementId);
                listener.onUnityBannerShow(placementId);
            }
        }
    }
}
