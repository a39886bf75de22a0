/* Stand-in for the AppLovin SDK: an ad's click listener. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
