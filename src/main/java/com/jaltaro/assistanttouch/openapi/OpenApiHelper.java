/*
 * Keeps the application context for the open API, hands it to GlobalStore only when GlobalStore
 * has none yet, and forces AssistiveItemManager's singleton into existence.
 */
package com.jaltaro.assistanttouch.openapi;

import android.content.Context;

import assistant.manager.AssistiveItemManager;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

public class OpenApiHelper {
    public static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // DeviceUtils reads the screen's bars through GlobalStore's context on the first drag.
        if (GlobalStore.getContext() == null) {
            GlobalStore.setContext(appContext);
        }
        AssistiveItemManager.getInstance();
    }

    /**
     * Builds a new Preferences named "sunit_at" on each call. appContext is null until init has
     * run.
     */
    public static Preferences createConfig() {
        return new Preferences(appContext, "sunit_at");
    }
}
