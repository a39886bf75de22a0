/*
 * Stand-in for the IronSource SDK: an error, with its code and message. The stand-in gives
 * NO_FILL for a no-fill, NETWORK_ERROR for a network error and NOT_READY for a show of an ad that
 * is not ready.
 */
package com.ironsource.mediationsdk.logger;

import stub.ads.AdNetworks;

public class IronSourceError {

    public static final int NO_FILL = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int NOT_READY = 3;

    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The failure of a load of the placement, or null when it fills. */
    public static IronSourceError of(String placementId) {
        AdNetworks.Result result = AdNetworks.result(placementId);
        if (result == AdNetworks.Result.FILL) {
            return null;
        }
        return result == AdNetworks.Result.NO_FILL ? new IronSourceError(NO_FILL, "no fill") : new IronSourceError(NETWORK_ERROR, "network error");
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
