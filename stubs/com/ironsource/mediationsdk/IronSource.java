/*
 * Stand-in for the IronSource SDK's demand-only API: load, show and tell ready an interstitial or
 * a rewarded video by instance id, set the one listener of each, create and load a banner; init
 * starts the SDK with an app key. Callbacks carry the placement id and go, on the main thread, to
 * the listener set at that time. A load fills unless a test set the placement to no-fill or error
 * in stub.ads.AdNetworks (IronSourceError codes NO_FILL and NETWORK_ERROR). A show reports opened,
 * then for a rewarded video rewarded, then closed.
 */
package com.ironsource.mediationsdk;

import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.ads.AdNetworks;

public class IronSource {

    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewarded = ConcurrentHashMap.newKeySet();

    public static void init(Context context, String appKey) {
        AdNetworks.started("ironsource", appKey);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(final String placementId) {
        final IronSourceError error = IronSourceError.of(placementId);
        AdNetworks.post(() -> {
            if (error == null) {
                readyInterstitials.add(placementId);
                interstitialListener.onInterstitialAdReady(placementId);
            } else {
                interstitialListener.onInterstitialAdLoadFailed(placementId, error);
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String placementId) {
        if (!readyInterstitials.remove(placementId)) {
            AdNetworks.post(() -> interstitialListener.onInterstitialAdShowFailed(placementId,
                    new IronSourceError(IronSourceError.NOT_READY, "no ad to show")));
            return;
        }
        AdNetworks.shown("ironsource", placementId);
        AdNetworks.post(() -> interstitialListener.onInterstitialAdOpened(placementId));
        AdNetworks.post(() -> interstitialListener.onInterstitialAdClosed(placementId));
    }

    public static boolean isISDemandOnlyInterstitialReady(String placementId) {
        return readyInterstitials.contains(placementId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String placementId) {
        final IronSourceError error = IronSourceError.of(placementId);
        AdNetworks.post(() -> {
            if (error == null) {
                readyRewarded.add(placementId);
                rewardedListener.onRewardedVideoAdLoadSuccess(placementId);
            } else {
                rewardedListener.onRewardedVideoAdLoadFailed(placementId, error);
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String placementId) {
        if (!readyRewarded.remove(placementId)) {
            AdNetworks.post(() -> rewardedListener.onRewardedVideoAdShowFailed(placementId,
                    new IronSourceError(IronSourceError.NOT_READY, "no ad to show")));
            return;
        }
        AdNetworks.shown("ironsource", placementId);
        AdNetworks.post(() -> rewardedListener.onRewardedVideoAdOpened(placementId));
        AdNetworks.post(() -> {
            rewardedListener.onRewardedVideoAdRewarded(placementId);
            rewardedListener.onRewardedVideoAdClosed(placementId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String placementId) {
        return readyRewarded.contains(placementId);
    }

    public static IronSourceBannerLayout createBanner(Context context, ISBannerSize size) {
        return new IronSourceBannerLayout(context);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementId) {
        final IronSourceError error = IronSourceError.of(placementId);
        AdNetworks.post(() -> {
            if (error == null) {
                banner.loaded(placementId);
            } else {
                banner.listener.onBannerAdLoadFailed(error);
            }
        });
    }
}
