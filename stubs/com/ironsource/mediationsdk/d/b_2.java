/*
 * Stand-in for the IronSource SDK: an error, with its code (a()) and message (b()). The stand-in
 * gives NO_FILL for a no-fill, NETWORK_ERROR for a network error and NOT_READY for a show of an ad
 * that is not ready.
 */
package com.ironsource.mediationsdk.d;

import stub.ads.AdNetworks;

public class b_2 {

    public static final int NO_FILL = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int NOT_READY = 3;

    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The failure of a load of the placement, or null when it fills. */
    public static b_2 of(String placementId) {
        AdNetworks.Result result = AdNetworks.result(placementId);
        if (result == AdNetworks.Result.FILL) {
            return null;
        }
        return result == AdNetworks.Result.NO_FILL ? new b_2(NO_FILL, "no fill") : new b_2(NETWORK_ERROR, "network error");
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
