/*
 * Starts the ad SDK. If the runtime context is ready, debug settings are applied inside a named
 * TaskRunner task. Otherwise a ready callback is registered that runs the same check again. The
 * compare-and-set on initializing lets only the first call made before readiness register that
 * callback.
 */
package com.talnero.ads.config;

import android.content.Context;

import com.talnero.common.utils.TaskRunner;

import sdk.core.runtime.AdSdkState;
import sdk.core.runtime.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * init
 */

public class AdSdk {

    public static AtomicBoolean initializing = new AtomicBoolean(false);

    public static void init(Context context) {
        // This is set before initSdk runs, so isInitialized reports true even while setup is still
        // waiting for the runtime.
        initialized = true;
        initSdk(context);
    }

    public static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initSdk(final Context context) {
        if (AppContext.ready.get()) {
            TaskRunner.exec(new TaskRunner.NamedTask("debug-setting") {
                @Override
                public void execute() {
                    AdSdkState.applyDebugSettings(context);
                }
            });
        } else if (initializing.compareAndSet(false, true)) {
            // retry once the runtime reports it is ready
            AppContext.addReadyCallback(new AppContext.Callback() {
                @Override
                public void onReady() {
                    reinitialize(context);
                }
            });
        }
    }

    public static void reinitialize(Context context) {
        initSdk(context);
    }

}
