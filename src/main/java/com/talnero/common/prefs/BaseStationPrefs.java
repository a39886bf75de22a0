/*
 * Stores and reads the last base-station collection time in preferences, using a fresh Preferences
 * object on each call.
 */
package com.talnero.common.prefs;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

public class BaseStationPrefs extends PrefsHolder {

    public static long getLastCollectBaseStationTime() {
        Preferences prefs = new Preferences(GlobalStore.getContext());
        // This returns 0 when no time has been stored yet.
        return prefs.getLong("last_collect_basestation_time", 0L);

    }

    public static void setLastCollectBaseStationTime(long currentTime) {
        Preferences prefs = new Preferences(GlobalStore.getContext());
        prefs.putLong("last_collect_basestation_time", currentTime);
    }

}
