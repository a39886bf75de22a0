package com.talnero.paysdk.utils;

import com.talnero.common.cache.GlobalStore;
import com.talnero.net.NetworkInfoUtils;

/**
 * The network state as the pay SDK's context sees it.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        return NetworkInfoUtils.isConnected(GlobalStore.getContext());
    }
}
