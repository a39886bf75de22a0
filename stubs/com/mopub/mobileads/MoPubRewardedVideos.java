/*
 * Stand-in for the MoPub SDK: rewarded videos by unit id, reported to the one listener set at the
 * time of each callback. A load fills on the main thread unless a test set the unit to no-fill or
 * error in stub.ads.AdNetworks; a show reports, on the main thread, started, then completed with a
 * successful reward, then closed.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.ads.AdNetworks;

public class MoPubRewardedVideos {

    private static volatile MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final MoPubErrorCode error = MoPubErrorCode.of(adUnitId);
        AdNetworks.post(() -> {
            if (error == null) {
                loaded.add(adUnitId);
                listener.onRewardedVideoLoadSuccess(adUnitId);
            } else {
                listener.onRewardedVideoLoadFailure(adUnitId, error);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            return;
        }
        AdNetworks.shown("mopub", adUnitId);
        AdNetworks.post(() -> listener.onRewardedVideoStarted(adUnitId));
        AdNetworks.post(() -> {
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
