package com.talnero.paysdk.core.store;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

/**
 * The pay SDK's settings (saved sessions, the ad app id, the preload URLs), kept in a preferences
 * file of their own.
 */
public class SettingsStore {

    private static final String FILE_NAME = "sp_pay_settings";

    public static void put(String key, String value) {
        new Preferences(GlobalStore.getContext(), FILE_NAME).setString(key, value);
    }

    /**
     * "" when the key is absent.
     */
    public static String get(String key) {
        return new Preferences(GlobalStore.getContext(), FILE_NAME).getString(key);
    }
}
