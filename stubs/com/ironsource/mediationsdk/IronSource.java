/*
 * Stand-in for the IronSource SDK (names as the code calls them: e/f/g load, show and tell ready
 * an interstitial, b/c/d the same for a rewarded video, a(g) and a(h) set their one listener each,
 * a(Context, s) makes a banner, a(y, String) loads it; init starts the SDK with an app key).
 * Callbacks carry the placement id and go, on the main thread, to the listener set at that time.
 * A load fills unless a test set the placement to no-fill or error in stub.ads.AdNetworks
 * (d.b_2 codes NO_FILL and NETWORK_ERROR). A show reports opened, then for a rewarded video
 * rewarded, then closed.
 */
package com.ironsource.mediationsdk;

import android.content.Context;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.f.g;
import com.ironsource.mediationsdk.f.h;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.ads.AdNetworks;

public class IronSource {

    private static volatile g interstitialListener;
    private static volatile h rewardedListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewarded = ConcurrentHashMap.newKeySet();

    public static void init(Context context, String appKey) {
        AdNetworks.started("ironsource", appKey);
    }

    public static void a(g listener) {
        interstitialListener = listener;
    }

    public static void a(h listener) {
        rewardedListener = listener;
    }

    public static void e(final String placementId) {
        final b_2 error = b_2.of(placementId);
        AdNetworks.post(() -> {
            if (error == null) {
                readyInterstitials.add(placementId);
                interstitialListener.a(placementId);
            } else {
                interstitialListener.a(placementId, error);
            }
        });
    }

    public static void f(final String placementId) {
        if (!readyInterstitials.remove(placementId)) {
            AdNetworks.post(() -> interstitialListener.b(placementId, new b_2(b_2.NOT_READY, "no ad to show")));
            return;
        }
        AdNetworks.shown("ironsource", placementId);
        AdNetworks.post(() -> interstitialListener.b(placementId));
        AdNetworks.post(() -> interstitialListener.c(placementId));
    }

    public static boolean g(String placementId) {
        return readyInterstitials.contains(placementId);
    }

    public static void b(final String placementId) {
        final b_2 error = b_2.of(placementId);
        AdNetworks.post(() -> {
            if (error == null) {
                readyRewarded.add(placementId);
                rewardedListener.a(placementId);
            } else {
                rewardedListener.a(placementId, error);
            }
        });
    }

    public static void c(final String placementId) {
        if (!readyRewarded.remove(placementId)) {
            AdNetworks.post(() -> rewardedListener.b(placementId, new b_2(b_2.NOT_READY, "no ad to show")));
            return;
        }
        AdNetworks.shown("ironsource", placementId);
        AdNetworks.post(() -> rewardedListener.b(placementId));
        AdNetworks.post(() -> {
            rewardedListener.e(placementId);
            rewardedListener.c(placementId);
        });
    }

    public static boolean d(String placementId) {
        return readyRewarded.contains(placementId);
    }

    public static y a(Context context, s size) {
        return new y(context);
    }

    public static void a(final y banner, final String placementId) {
        final b_2 error = b_2.of(placementId);
        AdNetworks.post(() -> {
            if (error == null) {
                banner.loaded(placementId);
            } else {
                banner.listener.a(error);
            }
        });
    }
}
