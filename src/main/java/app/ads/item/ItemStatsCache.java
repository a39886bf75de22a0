/*
 * Parses one layer's JSON once, at construction, into LayerItems, then serves them to callers that
 * sort, search and poll them. sortItems, findItem and hasLoadingItem lock this object.
 * getLayerItems returns the same live list that sortItems reorders in place.
 */
package app.ads.item;

import android.text.TextUtils;

import ads.layer.LayerItem;
import ads.util.AdStyleUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sources of one layer, in load order, from its layer_config entry (network_config, and
 * optionally advance_mode, prior_load, border).
 */
public class ItemStatsCache {
    /**
     * Public and mutable; any reader of it, or of getLayerItems, sees the order left by the last
     * sortItems.
     */
    public final List<LayerItem> items = new ArrayList<>();
    private final String layerId;
    private final String configId;
    private final boolean advanceMode;
    private final boolean priorLoad;
    private final int border;

    public ItemStatsCache(String layerId, String configId, JSONObject layer) {
        this.layerId = layerId;
        this.configId = configId;
        this.advanceMode = layer.optBoolean("advance_mode");
        this.priorLoad = layer.optBoolean("prior_load");
        // Absent flags read as false and an absent border as 0.
        this.border = layer.optInt("border");
        String adType = layer.optString("ad_type");
        JSONArray networks = layer.optJSONArray("network_config");
        // A missing network_config leaves the list empty.
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            if (network == null || TextUtils.isEmpty(network.optString("source"))) {
                continue;
            }
            // getStyleId takes the placement first, so source "s" with identity "p" gives the id
            // "s_p".
            String id = AdStyleUtil.getStyleId(network.optString("identity"), network.optString("source"));
            // The order is the entry's JSON index, so skipped entries leave gaps: if entry 0 has
            // no source, the first item has order 1.
            items.add(new LayerItem(id, adType, i, network));
        }
    }

    public String getConfigId() {
        return configId;
    }

    public synchronized boolean hasLoadingItem() {
        for (LayerItem item : items) {
            if (item.loading) {
                return true;
            }
        }
        return false;
    }

    public List<LayerItem> getLayerItems() {
        return items;
    }

    public boolean isAdvanceMode() {
        return advanceMode;
    }

    public boolean isPriorLoad() {
        return priorLoad;
    }

    public int getBorder() {
        return border;
    }

    /**
     * Higher bid first; equal bids keep their configured order.
     */
    public synchronized void sortItems() {
        // For example, bids 5 (order 0), 9 (order 1) and 5 (order 2) sort to 9, then the 5 at
        // order 0, then the 5 at order 2.
        Collections.sort(items, (a, b) -> a.getBid() != b.getBid() ? b.getBid() - a.getBid() : a.getOrder() - b.getOrder());
    }

    public synchronized LayerItem findItem(String layerId, String adId) {
        // An id from another layer gets null even if some item's id matches.
        if (!TextUtils.equals(this.layerId, layerId)) {
            return null;
        }
        for (LayerItem item : items) {
            if (TextUtils.equals(item.getId(), adId)) {
                return item;
            }
        }
        return null;
    }
}
