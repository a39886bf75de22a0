package com.talnero.lannerex.id;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.DeviceInfo;

import java.util.UUID;

/**
 * The ids analytics sends, read with the context kept in GlobalStore.
 */
public final class LannerexIdProvider {
    private static final String KEY_LANNEREX_ID = "lannerex_id";
    private static String lannerexId;

    /**
     * The install id: made once, on first use, and kept in the default preferences.
     */
    public static synchronized String getLannerexId() {
        if (lannerexId == null) {
            Preferences prefs = new Preferences(GlobalStore.getContext());
            String id = prefs.getString(KEY_LANNEREX_ID);
            if (id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.putString(KEY_LANNEREX_ID, id);
            }
            lannerexId = id;
        }
        return lannerexId;
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId(GlobalStore.getContext());
    }
}
