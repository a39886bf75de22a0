package com.talnero.ads.loader.helper;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.assertions.Logger;
import com.unity3d.ads.UnityAds;

import sdk.core.runtime.AdSdkState;

public class UnityAdsHelper {
    public static final String TAG = "UnityAdsHelper";

    /**
     * Starts Unity Ads once with the cloud config's game id; without one it is only logged.
     */
    public static synchronized void initialize(Context context) {
        if (UnityAds.isInitialized()) {
            return;
        }
        String gameId = AdSdkState.getAppKey(context, "UnityAds");
        if (TextUtils.isEmpty(gameId)) {
            Logger.debug(TAG, "#initialize gameId isNull");
            return;
        }
        UnityAds.initialize(context, gameId);
    }
}
