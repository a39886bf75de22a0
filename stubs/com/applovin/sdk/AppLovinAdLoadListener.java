/* Stand-in for the AppLovin SDK: a load's listener (204 no fill, -103 no network). */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
