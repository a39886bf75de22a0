/* Stand-in for the MoPub SDK: why a load failed (the stand-in gives NO_FILL or NO_CONNECTION). */
package com.mopub.mobileads;

import stub.ads.AdNetworks;

public enum MoPubErrorCode {
    INTERNAL_ERROR, NETWORK_INVALID_STATE, NO_CONNECTION, NETWORK_NO_FILL, NO_FILL, SERVER_ERROR, WARMUP,
    VIDEO_NOT_AVAILABLE;

    /** The failure of a load of the unit, or null when it fills. */
    static MoPubErrorCode of(String adUnitId) {
        AdNetworks.Result result = AdNetworks.result(adUnitId);
        if (result == AdNetworks.Result.FILL) {
            return null;
        }
        return result == AdNetworks.Result.NO_FILL ? NO_FILL : NO_CONNECTION;
    }
}
