/*
 * Guards Google Mobile Ads SDK startup so that it runs at most once per process.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.talnero.common.assertions.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobHelper {

    public static final String TAG = "AdMobHelper";

    public static AtomicBoolean hasInitialized = new AtomicBoolean(false);

    /**
     * Starts the Mobile Ads SDK once; later calls return at once.
     */
    public static void initialize(Context context) {
        // getAndSet flips the flag atomically, so among concurrent callers only the first sees
        // false and initializes.
        if (hasInitialized.getAndSet(true)) {
            return;
        }
        Logger.info(TAG, "initialize");
        MobileAds.initialize(context);
    }

}
