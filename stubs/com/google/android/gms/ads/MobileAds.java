/* Stand-in for the Google Mobile Ads SDK: its start. */
package com.google.android.gms.ads;

import android.content.Context;

import stub.ads.AdNetworks;

public class MobileAds {

    public static void initialize(Context context) {
        AdNetworks.started("admob", null);
    }
}
