/*
 * Gives lazily created, shared preference access for string lookups.
 */
package com.talnero.common.prefs;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

public class PrefsHolder {
    private static Preferences prefs = null;

    private static Preferences getPrefs() {
        // The Context from GlobalStore at the first call is kept for every later call, so it must
        // already be set. Creation is not synchronized.
        if (prefs == null) {
            prefs = new Preferences(GlobalStore.getContext());
        }

        return prefs;
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }
}
