/*
 * Reads config groups from preferences, where each group name is the key of a JSON object string.
 * loadAll merges every group's entries into one ConfigCache, while loadGroup and getValue parse a
 * single group again on each call, with no caching. Parsed values are kept as strings.
 */
package com.talnero.config.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.talnero.common.assertions.Preferences;
import com.talnero.config.ConfigGroup;

/**
 * 加载配置数据的模块
 */
public class ConfigLoader {
    private List<ConfigGroup> groups;
    private Preferences storage;

    public ConfigLoader(List<ConfigGroup> groups, Preferences storage) {
        this.groups = groups;
        this.storage = storage;
    }

    public ConfigCache loadAll() {
        ConfigCache cache = new ConfigCache();
        for (ConfigGroup group : groups) {
            String name = group.getName();
            String value = storage.getString(name, null);
            Map<String, Object> map;
            if (TextUtils.isEmpty(value)) {
                map = new HashMap<>();
            } else {
                map = parseJsonMap(value);
            }
            // Groups are merged in list order, so a key present in two groups keeps the later
            // group's value; e.g. {"a":"1"} then {"a":"2"} leaves a = "2".
            cache.putAll(map);
        }
        return cache;
    }

    public Object getValue(String group, String key) {
        Map<String, Object> map = loadGroup(group);
        return map.get(key);
    }

    private Map<String, Object> parseJsonMap(String jsonString) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString turns numbers and booleans into text, e.g. 5 becomes "5"; any
                    // exception leaves the map holding the keys read so far.
                    map.put(key, json.getString(key));
                }
            } catch (Exception e) {

            }
        }
        return map;
    }

    public Map<String, Object> loadGroup(String group) {
        String value = storage.getString(group, null);
        Map<String, Object> map;
        if (TextUtils.isEmpty(value)) {
            map = new HashMap<>();
        } else {
            map = parseJsonMap(value);
        }
        return map;
    }

}
