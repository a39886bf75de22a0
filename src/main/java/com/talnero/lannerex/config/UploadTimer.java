/*
 * Reads and stores one timestamp under "upload_time" in the "lannerex" preferences, which are
 * opened afresh on each call.
 */
package com.talnero.lannerex.config;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

/** When the lannerex upload last started, kept in preferences. */
public final class UploadTimer {

    public static long getLastTime() {
        // Before any setLastTime, this gives 0.
        return new Preferences(GlobalStore.getContext(), "lannerex").getLong("upload_time", 0L);
    }

    public static void setLastTime(long time) {
        new Preferences(GlobalStore.getContext(), "lannerex").putLong("upload_time", time);
    }
}
