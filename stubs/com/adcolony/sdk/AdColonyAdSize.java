/* Stand-in for the AdColony SDK: a banner's size (BANNER is the 320x50 banner). */
package com.adcolony.sdk;

public class AdColonyAdSize {

    public static final AdColonyAdSize BANNER = new AdColonyAdSize();
}
