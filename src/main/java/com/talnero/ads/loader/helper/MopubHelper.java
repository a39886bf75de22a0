package com.talnero.ads.loader.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.talnero.common.assertions.Logger;

import sdk.core.runtime.AdSdkState;
import sdk.core.runtime.AppContext;

public class MopubHelper {
    public static final String TAG = "MopubHelper";

    /**
     * Starts the MoPub SDK once, with the cloud config's MoPub key (the unit id the loader passes
     * when the config has none); the listener hears when the SDK is ready.
     */
    public static void initialize(Activity activity, String adUnitId, SdkInitializationListener listener) {
        if (MoPub.isSdkInitialized()) {
            listener.onInitializationFinished();
            return;
        }
        String appKey = AdSdkState.getAppKey(AppContext.getContext(), "MoPub");
        Logger.debug(TAG, "#initialize appKey = " + appKey);
        MoPub.initializeSdk(activity != null ? activity : AppContext.getContext(), TextUtils.isEmpty(appKey) ? adUnitId : appKey, listener);
    }

    /**
     * The rewarded loader calls this on every load.
     */
    public static void initializeRewardedVideo(Activity activity, SdkInitializationListener listener) {
        initialize(activity, null, listener);
    }
}
