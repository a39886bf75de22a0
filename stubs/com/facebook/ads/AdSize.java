/* Stand-in for the Facebook Audience Network SDK: a banner's size. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, RECTANGLE_HEIGHT_250
}
