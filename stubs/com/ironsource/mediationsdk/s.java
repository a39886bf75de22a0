/* Stand-in for the IronSource SDK: a banner's size (a is the standard banner). */
package com.ironsource.mediationsdk;

public class s {

    public static final s a = new s();
}
