/*
 * Process-wide static store for the application Context and for keyed objects. Other classes read
 * the Context from here, so setContext must run before them.
 */
package com.talnero.common.cache;

import android.content.Context;

import com.talnero.common.assertions.Assertions;

import java.util.HashMap;
import java.util.Map;

public final class GlobalStore {

    private static Map<String, Object> values = new HashMap<>();
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static Object get(String key) {
        Assertions.checkNotNull(key);
        // Reads and writes lock on the map itself. The context field has no locking.
        synchronized (values) {
            return values.get(key);
        }
    }

    public static void setContext(Context context) {
        GlobalStore.appContext = context;
    }

    public static void put(String key, Object obj) {
        synchronized (values) {
            values.put(key, obj);
        }
    }
}
