/*
 * Singleton that forwards int, long and string reads to a ConfigSource given through setSource;
 * before that each getter returns its default.
 */
package com.talnero.config;

import com.talnero.config.cache.ConfigSource;

public class ConfigReader {
    private ConfigSource source;
    private volatile boolean ready;

    private static volatile ConfigReader instance;

    private ConfigReader() {
    }

    public static ConfigReader getInstance() {
        if (instance == null) {
            synchronized (ConfigReader.class) {
                if (instance == null) {
                    instance = new ConfigReader();
                }
            }
        }
        return instance;
    }

    /**
     * The getters read from source from now on.
     */
    public void setSource(ConfigSource source) {
        this.source = source;
        // ready is written after source, so a thread that sees the volatile ready as true also
        // sees the assigned source; swapping these lines could let a getter use a null source.
        ready = true;
    }

    public int getInt(String key, int defaultValue) {
        return ready ? source.getInt(key, defaultValue) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        return ready ? source.getLong(key, defaultValue) : defaultValue;
    }

    public String getString(String key) {
        return ready ? source.getString(key, "") : "";
    }


}
