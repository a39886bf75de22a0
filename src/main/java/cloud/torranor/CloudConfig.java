/*
 * Reads the "game_ad" config string kept by CloudManager and answers ad-setup questions from it.
 * Each getter fetches that string again, parses it as JSON and picks one part: "common_config" for
 * keyed settings, "layer_config" for the array of per-position layer entries, or top-level fields
 * such as the update interval, config version and app keys. When no game_ad config is stored, the
 * getters see "{}" and the layer lookups fall back to defaultLayer. cacheDefaultLayer fills
 * defaultLayer from AdStyleUtil, so initDefaultLayer must run before the fallback can take effect.
 * Parse failures are printed and give empty or default results.
 */
package cloud.torranor;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import ads.util.AdStyleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {
    /**
     * Fallback layer config text, set only by cacheDefaultLayer; getLayerConfig and
     * hasDefaultLayer use it while no game_ad config is stored.
     */
    public static String defaultLayer = "";

    /**
     * True only when a game_ad value is stored and is neither empty nor the bare "{}". Before
     * CloudManager.init the value is "", so this returns false.
     */
    public static boolean hasGameAdConfig() {
        String gameAdConfig = CloudManager.getInstance().getConfigValue("game_ad");
        return !TextUtils.isEmpty(gameAdConfig) && !TextUtils.equals(gameAdConfig, "{}");
    }

    /**
     * Checks common_config first, where any non-empty value under the pos key is enough. Otherwise
     * it scans the layer array for an entry whose pos_id equals pos exactly, unlike
     * matchesLayerPos, which matches by substring.
     */
    public static boolean hasLayer(Context context, String pos) {
        String commonConfig = getCommonConfig();
        String layerConfig = getLayerConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                JSONObject commonConfigObject = new JSONObject(commonConfig);
                if (!TextUtils.isEmpty(commonConfigObject.optString(pos))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(layerConfig)) {
            try {
                JSONArray layerArray = new JSONArray(layerConfig);
                for (int i = 0; i < layerArray.length(); i++) {
                    JSONObject layer = layerArray.getJSONObject(i);
                    if (TextUtils.equals(pos, layer.optString("pos_id"))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Groups layer pos_ids by their ad_type, keeping array order and duplicates; e.g. entries
     * {pos_id:"a",ad_type:"x"} and {pos_id:"b",ad_type:"x"} give {x:[a,b]}. Entries missing either
     * field are skipped.
     */
    public static Map<String, List<String>> getAdTypePosIds() {
        Map<String, List<String>> adTypeMap = new ConcurrentHashMap<>();
        try {
            String layerConfig = CloudConfig.getLayerConfig();
            // An empty layer config fails to parse here, so the map comes back empty.
            JSONArray array = new JSONArray(layerConfig);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String posId = object.optString("pos_id");
                String type = object.optString("ad_type");

                if (TextUtils.isEmpty(posId) || TextUtils.isEmpty(type)) {
                    continue;
                }
                List<String> posIds = adTypeMap.get(type);
                if (posIds == null) {
                    posIds = new ArrayList<>();
                }
                posIds.add(posId);
                // Putting the list back is what stores a newly created list; for an existing list
                // it just replaces the same reference.
                adTypeMap.put(type, posIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adTypeMap;
    }

    /**
     * Matches when pos contains an entry's pos_id as a substring, so pos "home_banner_2" matches
     * pos_id "banner".
     */
    public static boolean matchesLayerPos(Context context, String pos) {
        String layerConfig = CloudConfig.getLayerConfig();
        if (!TextUtils.isEmpty(layerConfig)) {
            try {
                JSONArray layerArray = new JSONArray(layerConfig);
                for (int i = 0; i < layerArray.length(); i++) {
                    JSONObject layer = layerArray.getJSONObject(i);
                    if (pos.contains(layer.optString("pos_id"))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the default layer only while no game_ad config exists, so a stored cloud config leaves
     * defaultLayer as it was.
     */
    public static void cacheDefaultLayer(Context context) {
        if (!hasGameAdConfig()) {
            defaultLayer = AdStyleUtil.readString("default_layer", context);
            Logger.info("AD.CloudConfig", "DEFAULT_LAYER_JSON: " + defaultLayer);
        }
    }

    /**
     * Returns the top-level update_interval in seconds, which isRefreshNeeded turns into
     * milliseconds. The 1800 seconds (30 * 60) below is returned only when the stored value fails
     * to parse as a JSON object.
     */
    public static long getUpdateInterval() {
        try {
            String config = getGameAdValue("{}");
            JSONObject configJson = new JSONObject(config);
            return configJson.optLong("update_interval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 30 * 60;
    }

    /**
     * Same condition getLayerConfig uses to choose defaultLayer over the cloud config.
     */
    public static boolean hasDefaultLayer() {
        String config = getGameAdValue("{}");
        return TextUtils.equals(config, "{}") && !TextUtils.isEmpty(defaultLayer);
    }

    public static String getCommonString(Context context, String key) {
        return getCommonString(context, key, "");
    }

    /**
     * Returns def when common_config is empty or does not parse, or when the key is absent.
     */
    public static String getCommonString(Context context, String key, String def) {
        String commonConfig = getCommonConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                JSONObject commonConfigObject = new JSONObject(commonConfig);
                return commonConfigObject.optString(key, def);
            } catch (JSONException e) {
                e.printStackTrace();
                return def;
            }
        }
        return def;
    }

    public static long getCommonLong(Context context, String key, long def) {
        String commonConfig = getCommonConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                JSONObject commonConfigObject = new JSONObject(commonConfig);
                return commonConfigObject.optLong(key, def);
            } catch (JSONException e) {
                e.printStackTrace();
                return def;
            }
        }
        return def;
    }

    /**
     * Returns, as JSON text, the first layer entry whose pos_id is a substring of pos, matched the
     * same way as matchesLayerPos. Returns "" when nothing matches or the config does not parse.
     */
    public static String getLayerJsonByPos(String pos) {
        String layerConfig = getLayerConfig();
        if (!TextUtils.isEmpty(layerConfig)) {
            try {
                JSONArray layerArray = new JSONArray(layerConfig);
                for (int i = 0; i < layerArray.length(); i++) {
                    JSONObject layer = layerArray.getJSONObject(i);
                    if (pos.contains(layer.optString("pos_id"))) {
                        return layer.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static boolean getCommonBoolean(Context context, String key, boolean def) {
        String commonConfig = getCommonConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                JSONObject commonConfigObject = new JSONObject(commonConfig);
                return commonConfigObject.optBoolean(key, def);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Picks the layer array text. With no stored game_ad (the "{}" default) and a cached
     * defaultLayer, that default is used; otherwise it returns the layer_config array of game_ad,
     * or "" when that key is missing.
     */
    public static String getLayerConfig() {
        try {
            String config = getGameAdValue("{}");
            if (TextUtils.equals(config, "{}") && !TextUtils.isEmpty(defaultLayer)) {
                // defaultLayer may be a whole object wrapping a layer_config array or the array
                // text itself; a plain substring test decides which.
                if (defaultLayer.contains("layer_config")) {
                    JSONObject layerConfigJson = new JSONObject(defaultLayer);
                    JSONArray layerConfigArray = layerConfigJson.optJSONArray("layer_config");
                    return layerConfigArray.toString();
                } else {
                    return defaultLayer;
                }
            }
            JSONObject configJson = new JSONObject(config);
            JSONArray layerConfigArray = configJson.optJSONArray("layer_config");
            if (layerConfigArray != null) {
                return layerConfigArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The config_version field of game_ad, or "" when it is missing or the config does not parse.
     */
    public static String getConfigVersion() {
        try {
            String config = getGameAdValue("{}");
            JSONObject configJson = new JSONObject(config);
            return configJson.optString("config_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * defaultValue is returned when CloudManager is not initialized or nothing is stored under
     * game_ad; callers pass "{}" so the result parses as an empty object.
     */
    public static String getGameAdValue(String defaultValue) {
        return CloudManager.getInstance().getConfigValue("game_ad", defaultValue);
    }

    /**
     * Returns common_config as text, since optString turns a nested object into its JSON string;
     * the common getters then parse that string again.
     */
    public static String getCommonConfig() {
        try {
            String config = getGameAdValue("{}");
            JSONObject configJson = new JSONObject(config);
            return configJson.optString("common_config");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * app_key holds an object keyed by lower-case names, and the lookup key is lowercased with
     * Locale.US, so "ABC" reads entry "abc". A missing or malformed app_key is logged and gives
     * "".
     */
    public static String getAppKey(String key) {
        String config = getGameAdValue("{}");
        try {
            JSONObject configJson = new JSONObject(config);
            String appKeys = configJson.optString("app_key");

            JSONObject appKeysJson = new JSONObject(appKeys);

            return appKeysJson.optString(key.toLowerCase(Locale.US));
        } catch (JSONException e) {
            Logger.error("AD.CloudConfig", "#getAppKeyFromConfig e = " + e);
        }

        return "";
    }

    /**
     * On the main thread the read is handed to TaskRunner and this returns at once, so
     * defaultLayer may still be empty right after the call. On other threads the value is read
     * before returning.
     */
    public static void initDefaultLayer(final Context context) {
        // Keep the loading off the main thread
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            TaskRunner.exec(new TaskRunner.Task() {
                @Override
                public void execute() throws Exception {
                    loadDefaultLayer(context);
                }

                @Override
                public void callback(Exception e) {

                }
            });
        } else {
            cacheDefaultLayer(context);
        }
    }

    /**
     * Thin wrapper run by the background task in initDefaultLayer.
     */
    public static void loadDefaultLayer(Context context) {
        cacheDefaultLayer(context);
    }
}
