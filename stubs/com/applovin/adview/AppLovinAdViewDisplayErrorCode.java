/* Stand-in for the AppLovin SDK: why an ad view failed to display (the stand-in never fails to). */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
}
