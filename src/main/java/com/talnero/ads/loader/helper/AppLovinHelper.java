/*
 * Starts the AppLovin SDK. A call returns early if the SDK reports itself enabled, if an
 * initialization is already in flight, or if the shared AdSdkState flag shows it already finished.
 * The completion listener clears the in-flight flag and sets the shared one.
 */
package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.talnero.common.assertions.Logger;

import sdk.core.runtime.AdSdkState;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinHelper {

    public static final String TAG = "AppLovinHelper";

    public static AtomicBoolean mIsInitializing = new AtomicBoolean(false);

    public static void initialize(Application context) {
        initialize(context.getApplicationContext());
    }

    public static void initialize(Context context) {
        AppLovinSdk instance = AppLovinSdk.getInstance(context);
        if (instance.isEnabled()) {
            return;
        }
        if (mIsInitializing.get() || AdSdkState.appLovinInitialized.get()) {
            return;
        }
        mIsInitializing.set(true);
        instance.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                mIsInitializing.set(false);
                AdSdkState.appLovinInitialized.set(true);
            }
        });
    }

    /**
     * Only turns on test ads for the instance that belongs to the given context; it does not start
     * the SDK.
     */
    public static void setTestingMode(Context context) {
        Logger.info(TAG, "setTestingMode");
        AppLovinSdk instance = AppLovinSdk.getInstance(context);
        instance.getSettings().setTestAdsEnabled(true);
    }

}
