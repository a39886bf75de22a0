package com.talnero.config.cache;

/**
 * The values of the loader's groups, read afresh on each call, so that a newly stored config is
 * seen at once. A value that is missing or not a number gives the default.
 */
public class ConfigSource {
    private final ConfigLoader loader;

    public ConfigSource(ConfigLoader loader) {
        this.loader = loader;
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        Object value = loader.loadAll().get(key);
        return value == null ? defaultValue : value.toString();
    }
}
