/* Stand-in for the AdColony SDK: a banner's listener. */
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {

    public abstract void onRequestFilled(AdColonyAdView adView);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyAdView adView) {
    }

    public void onClosed(AdColonyAdView adView) {
    }

    public void onLeftApplication(AdColonyAdView adView) {
    }

    public void onClicked(AdColonyAdView adView) {
    }
}
