/* Stand-in for the IronSource SDK: a banner's size (BANNER is the standard banner). */
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();
}
