/*
 * Stand-in for the AppLovin SDK: the one SDK instance of the process. initializeSdk starts it at
 * once and calls its listener; isEnabled tells whether it was started.
 */
package com.applovin.sdk;

import android.content.Context;

import stub.ads.AdNetworks;

public class AppLovinSdk {

    private static final AppLovinSdk instance = new AppLovinSdk();

    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean enabled;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        enabled = true;
        AdNetworks.started("applovin", null);
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
