/*
 * Static wrappers that forward to the ConfigReader singleton; the context argument is unused, and
 * defaults ("" for strings) come back until ConfigReader has a source.
 */
package com.talnero.config;

import android.content.Context;

/**
 * 读取云配置参数的静态入口
 */
public class CloudConfigs {

    public static int getInt(Context context, String key, int defaultValue) {
        return ConfigReader.getInstance().getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return ConfigReader.getInstance().getLong(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return ConfigReader.getInstance().getString(key);
    }
}
