/*
 * A lazily created singleton that reads and writes ints and strings in one named preferences file.
 * Each call builds a fresh Preferences over UpdateConfig's context, so nothing is cached between
 * calls, and that context must exist before the first call.
 */
package app.update.common;

import app.update.flow.UpdateConfig;

import com.talnero.common.assertions.Preferences;

/**
 * The update module's own preferences file ("download_path", "download_version",
 * "install_statistics"...), over the context that UpdateConfig.init stored.
 */
public class PrefsStore {
    public static final String FILE_NAME = "game_update";

    public static PrefsStore instance;

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    public Preferences getPreferences() {
        return new Preferences(UpdateConfig.getContext(), FILE_NAME);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putInt(String key, int value) {
        getPreferences().putInt(key, value);
    }

    public void putString(String key, String value) {
        getPreferences().putString(key, value);
    }
}
