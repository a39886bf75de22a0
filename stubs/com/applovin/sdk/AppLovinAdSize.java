/* Stand-in for the AppLovin SDK: an ad view's size. */
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER
}
