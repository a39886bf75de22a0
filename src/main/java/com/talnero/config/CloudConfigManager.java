/*
 * Lazily created singleton that reads an integer setting from a JSON document nested two levels
 * inside the "game_ad" preference string. getInt goes through getUploadEventConfig, then
 * getCommonConfigJson, then loadCommonConfig, which reads storage. Missing storage, missing keys
 * and unparsable JSON each become an empty string or null at some stage, so getInt falls back to
 * defaultValue. Storage can only be opened once GlobalStore holds a context.
 */
package com.talnero.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

public class CloudConfigManager {
    private static CloudConfigManager instance;
    private Preferences storage;

    private CloudConfigManager() {

    }

    public static CloudConfigManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CloudConfigManager.class) {
                if (instance == null) {
                    instance = new CloudConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null while GlobalStore has no context. Once it has one, the "cloud_torranor"
     * preferences are created once, under this lock.
     */
    private synchronized Preferences getStorage() {
        if (GlobalStore.getContext() == null)
            return null;
        if (storage == null) {
            storage = new Preferences(GlobalStore.getContext(), "cloud_torranor");
        }
        return storage;
    }

    private JSONObject getCommonConfigJson() {
        String content = loadCommonConfig();
        if (!TextUtils.isEmpty(content)) {
            try {
                return new JSONObject(content);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    private JSONObject getUploadEventConfig() {
        JSONObject commonConfigJson = getCommonConfigJson();
        if (commonConfigJson != null && commonConfigJson.has("upload_event_config")) {
            try {
                // The value is taken as text and parsed into its own JSONObject; text that is not
                // a JSON object ends in the catch and null.
                String jsonString = commonConfigJson.optString("upload_event_config");
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 读取 upload_event_config 中的整数配置，没有时返回默认值
     */
    public int getInt(String key, int defaultValue) {
        JSONObject json = getUploadEventConfig();
        if (json == null) {
            return defaultValue;
        }
        return json.optInt(key, defaultValue);
    }

    /**
     * 加载全局配置信息，即common里面
     */
    public String loadCommonConfig() {

        Preferences storage = getStorage();
        if (storage == null)
            return "";

        // An empty "game_ad" string makes the JSONObject constructor throw, so a missing entry
        // lands in the catch and yields ""; an object without common_config gives "" from
        // optString.
        String gameAd = storage.getString("game_ad", "");
        try {
            JSONObject json = new JSONObject(gameAd);
            //common_config对应的是common里面的内容
            return json.optString("common_config");
        } catch (JSONException e) {
            return "";
        }

    }
}
