package ads.layer;

import ads.manager.AdCacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A layer (id "ad:layer_" + unit id) as a load request. AdLayerRegistry keeps one per layer;
 * each load runs on a copy made by newRequest, with its own step, request id and start time.
 */
public class AdItem {
    public final String id;
    public final String unitId;
    public String layerName;
    private final String configId;
    private final long timeoutMs;
    private final Map<String, Object> params = new HashMap<>();
    private String adType;
    private LoadStep loadStep = LoadStep.STARTLOAD;
    private String requestId = "";
    private long startTime;

    public AdItem(String id, String unitId, String layerName, String configId, long timeoutMs) {
        this.id = id;
        this.unitId = unitId;
        this.layerName = layerName;
        this.configId = configId;
        this.timeoutMs = timeoutMs;
    }

    /**
     * A copy for one load, with the params set so far and "st_layer", the load's start time.
     */
    public synchronized AdItem newRequest(LoadStep step) {
        AdItem request = new AdItem(id, unitId, layerName, configId, timeoutMs);
        request.params.putAll(params);
        request.adType = adType;
        request.loadStep = step;
        request.requestId = UUID.randomUUID().toString();
        request.startTime = System.currentTimeMillis();
        request.params.put("st_layer", request.startTime);
        return request;
    }

    public String getConfigId() {
        return configId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void put(String key, Object value) {
        params.put(key, value);
    }

    public synchronized String getString(String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public synchronized long getLong(String key, long def) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? def : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Drops the layer's cached ads, so the next load fills it anew.
     */
    public void refresh() {
        AdCacheManager.clearCachedAds(this);
    }

    /**
     * Clears what this load recorded, when a later load of the layer takes over.
     */
    public synchronized void reset() {
        params.clear();
    }

    public LoadStep getLoadStep() {
        return loadStep;
    }

    public String getLoadStepName() {
        return loadStep.name();
    }

    public String getLayerId() {
        return id;
    }

    public String getAdId() {
        return unitId;
    }

    /**
     * The part of the layer id before the unit id, "ad:layer_".
     */
    public String getPrefix() {
        return id.substring(0, id.length() - unitId.length());
    }

    public String getRequestId() {
        return requestId;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * How long a load of this layer may take, in ms; 0 = no limit.
     */
    public long getTimeoutMs() {
        return timeoutMs;
    }
}
