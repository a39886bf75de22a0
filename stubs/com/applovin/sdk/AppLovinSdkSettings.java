/* Stand-in for the AppLovin SDK: its settings (test ads, which change nothing in the stand-in). */
package com.applovin.sdk;

public class AppLovinSdkSettings {

    public void setTestAdsEnabled(boolean testAdsEnabled) {
    }
}
