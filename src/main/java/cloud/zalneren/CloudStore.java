package cloud.zalneren;

import android.content.Context;

import com.talnero.common.assertions.Preferences;

import java.util.HashMap;
import java.util.Map;

public class CloudStore {
    public Preferences cache;

    /**
     * The stored values in memory, filled by load and kept up to date by put.
     */
    public CloudConfigMap values = new CloudConfigMap();

    public CloudStore(Context context) {
        cache = new Preferences(context, "cloud_torranor");
    }

    /**
     * Always one "game_ad" entry, "{}" when nothing was saved.
     */
    public CloudConfigMap loadGameAd() {
        CloudConfigMap configMap = new CloudConfigMap();
        String data = cache.getString("game_ad", "{}");
        Map<String, String> gameAd = new HashMap<String, String>();
        gameAd.put("game_ad", data);
        configMap.putAll(gameAd);
        return configMap;
    }

    public CloudConfigMap loadByKey(String key) {
        CloudConfigMap configMap = new CloudConfigMap();
        String data = cache.getString(key, "");
        Map<String, String> toload = new HashMap<String, String>();
        toload.put(key, data);
        configMap.putAll(toload);
        return configMap;
    }

    /**
     * Committed per call, so each key persists independently.
     */
    public void save(String key, String value) {
        cache.setString(key, value, false);
        cache.commit();
    }

    /**
     * null when the key was never saved.
     */
    public Object getValue(String key) {
        return cache.getString(key, null);
    }

    public synchronized void load() {
        values.putAll(loadGameAd());
    }

    public synchronized void put(String key, String value) {
        save(key, value);
        values.put(key, value);
    }

    /**
     * def when the key was never saved. The first read loads the stored values if load has not
     * run yet.
     */
    public String get(String key, String def) {
        if (values.isEmpty()) {
            load();
        }
        Object value = values.get(key);
        return value == null ? def : value.toString();
    }
}
