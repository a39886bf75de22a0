/*
 * Debug logging gated on the environment: Log.d only prints in Test or when Logger debug is
 * enabled.
 */
package com.talnero.aggregationsdk;

import android.util.Log;

import com.talnero.common.assertions.Logger;

public class SdkLogger {
    /**
     * Stays Prod until applyEnvironment runs, so InitializeProvider's earlier lines print only
     * when Logger debug is on.
     */
    public static BuildEnv currentEnv = BuildEnv.Prod;

    public static void log(String tag, String message) {
        if (currentEnv == BuildEnv.Test || Logger.isDebugEnabled()) {
            Log.d(tag, message);
        }
    }
}
