/*
 * Reports how many networks the device is connected through, 0 to 2, by counting the true flags in
 * the pair NetworkInfoUtils returns for the stored global context.
 */
package com.talnero.stats.connection;

import android.util.Pair;

import com.talnero.common.cache.GlobalStore;
import com.talnero.net.NetworkInfoUtils;

/** Counts the networks (mobile, wifi) the device is connected through now. */
public final class ConnectionTracker {

    private static final ConnectionTracker instance = new ConnectionTracker();

    private ConnectionTracker() {
    }

    public static ConnectionTracker getInstance() {
        return instance;
    }

    public int getConnectionCount() {
        // With no global context set yet, it reports no connection instead of querying.
        if (GlobalStore.getContext() == null) {
            return 0;
        }
        Pair<Boolean, Boolean> state = NetworkInfoUtils.getNetworkState(GlobalStore.getContext());
        return (state.first ? 1 : 0) + (state.second ? 1 : 0);
    }
}
