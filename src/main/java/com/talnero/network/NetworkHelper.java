/*
 * Maps the connectivity pair of the context a helper was made with to an EventValues label.
 * getInstance makes a new helper, holding that context, on each call.
 */
package com.talnero.network;

import android.content.Context;

import com.talnero.analytics.EventValues;
import com.talnero.net.NetworkInfoUtils;

/**
 * The network label of one context, as EventValues names it.
 */
public class NetworkHelper {
    private final Context context;

    private NetworkHelper(Context context) {
        this.context = context;
    }

    public static NetworkHelper getInstance(Context context) {
        return new NetworkHelper(context);
    }

    public String getNetworkType() {
        return EventValues.getNetworkValue(NetworkInfoUtils.getNetworkType(context));
    }
}
