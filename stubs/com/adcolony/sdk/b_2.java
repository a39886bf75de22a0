/* Stand-in for the AdColony SDK: a banner's size (d is the 320x50 banner). */
package com.adcolony.sdk;

public class b_2 {

    public static final b_2 d = new b_2();
}
