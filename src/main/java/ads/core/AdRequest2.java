package ads.core;

import adsdk.core.base.AdWrapperLoadListener;

import ads.layer.AdItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One load of one layer item by a network loader: the source key that picks the loader (prefix,
 * e.g. "fbitl"), the item's id in its layer (styleId, e.g. "fbitl_123") and the network's
 * placement ("123").
 */
public class AdRequest2 {
    public String prefix;
    public String styleId;
    public String placementId;
    public int maxCount;
    public String layerId;
    public String sessionId;
    /**
     * The request id of the layer load this request belongs to.
     */
    public String layerSId;
    public int order;
    public boolean startLoad;
    public AdItem parent;
    /**
     * Where the loader reports this request's results; bound by AdLoader.load.
     */
    public AdWrapperLoadListener listener;
    public final Map<String, Object> extras = new HashMap<>();

    public AdRequest2(String prefix, String styleId, String placementId, int maxCount) {
        this.prefix = prefix;
        this.styleId = styleId;
        this.placementId = placementId;
        this.maxCount = maxCount;
    }

    public String getPrefix() {
        return prefix;
    }

    public synchronized void put(String key, Object value) {
        extras.put(key, value);
    }

    public synchronized long getLong(String key, long def) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public String describe() {
        return styleId + "@" + layerId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStartLoad(boolean startLoad) {
        this.startLoad = startLoad;
    }

    public void setParent(AdItem parent) {
        this.parent = parent;
        this.layerSId = parent.getRequestId();
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
