/*
 * Initializes the Fyber Marketplace SDK through InneractiveAdManager with the app key that
 * AdSdkState returns for "Fyber", and tears it down with destroy.
 */
package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.talnero.common.assertions.Logger;

import sdk.core.runtime.AdSdkState;

public class FyberHelper {
    public static final String TAG = "FyberHelper";

    public static void initialize(Application application) {
        FyberHelper.initialize(application.getApplicationContext());
    }

    public static void initialize(final Context context) {
        // Once the SDK is initialized, later calls do nothing.
        if (InneractiveAdManager.wasInitialized()) {
            return;
        }
        String appKey = AdSdkState.getAppKey(context, "Fyber");
        // A null or empty key only logs and skips initialization.
        if (TextUtils.isEmpty(appKey)) {
            Logger.debug(TAG, "#initialize appKey isNull");
            return;
        }
        // Initialize the Fyber Marketplace SDK with the app key
        InneractiveAdManager.initialize(context, appKey);
    }

    public static void destroy() {
        InneractiveAdManager.destroy();
    }

    /**
     * Only logs; it sets no testing mode.
     */
    public static void setTestingMode(Context context) {
        Logger.info(TAG, "setTestingMode");
    }
}
