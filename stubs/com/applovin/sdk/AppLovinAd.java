/* Stand-in for the AppLovin SDK: a loaded ad. */
package com.applovin.sdk;

public interface AppLovinAd {
}
