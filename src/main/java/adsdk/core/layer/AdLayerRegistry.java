package adsdk.core.layer;

import android.text.TextUtils;

import ads.layer.AdItem;
import ads.util.AdStyleUtil;
import app.ads.item.ItemStatsCache;
import cloud.torranor.CloudConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The layers of the cloud config's layer_config, by layer id ("ad:layer_" + pos_id). A layer is
 * {pos_id, ad_type, network_config: [{name, source, identity}...]} and may set timeout (ms a load
 * may take) and anchor_timeout; each is read again when the layer's config changes.
 */
public class AdLayerRegistry {
    private static final AdLayerRegistry instance = new AdLayerRegistry();

    private final Map<String, AdItem> items = new HashMap<>();
    private final Map<String, ItemStatsCache> stats = new HashMap<>();
    private final Map<String, String> configs = new HashMap<>();

    public static AdLayerRegistry getInstance() {
        return instance;
    }

    /**
     * The layer's request, or null if the config has no such layer.
     */
    public static AdItem getAdItem(String layerId) {
        return instance.getItem(layerId);
    }

    private synchronized AdItem getItem(String layerId) {
        return getLayer(layerId) ? items.get(layerId) : null;
    }

    public synchronized ItemStatsCache getItemStats(String layerId) {
        return getLayer(layerId) ? stats.get(layerId) : null;
    }

    private synchronized boolean getLayer(String layerId) {
        String unitId = AdStyleUtil.formatPid(layerId);
        String layer = TextUtils.isEmpty(unitId) ? "" : CloudConfig.getLayerJsonByPos(unitId);
        if (TextUtils.isEmpty(layer)) {
            return false;
        }
        if (layer.equals(configs.get(layerId))) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(layer);
            String configId = CloudConfig.getConfigVersion();
            items.put(layerId, new AdItem(layerId, unitId, json.optString("ad_type"), configId, json.optLong("timeout")));
            stats.put(layerId, new ItemStatsCache(layerId, configId, json));
            configs.put(layerId, layer);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
