package ads.layer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One source of a layer, from an entry of the layer's network_config: name (the network),
 * source (the loader's source key), identity (the network's placement), and optionally bid,
 * anchor, pic_strict and delay (ms). Its id is "source_identity".
 */
public class LayerItem {
    private final String id;
    private final String plat;
    private final String adType;
    private final int order;
    private final boolean anchor;
    private final boolean picStrict;
    private final long delayLoad;
    private int bid;
    /**
     * True from the start of its load until its result or error.
     */
    public volatile boolean loading;
    public long loadStartTime;
    private final Map<String, Object> extras = new HashMap<>();

    public LayerItem(String id, String adType, int order, JSONObject network) {
        this.id = id;
        this.adType = adType;
        this.order = order;
        this.plat = network.optString("name");
        this.bid = network.optInt("bid");
        this.anchor = network.optBoolean("anchor");
        this.picStrict = network.optBoolean("pic_strict");
        this.delayLoad = network.optLong("delay");
    }

    public String getId() {
        return id;
    }

    public String getPlat() {
        return plat;
    }

    public String getAdType() {
        return adType;
    }

    public int getBid() {
        return bid;
    }

    public void putBid(int bid) {
        this.bid = bid;
    }

    public boolean isAnchor() {
        return anchor;
    }

    public int getOrder() {
        return order;
    }

    public boolean isPicStrict() {
        return picStrict;
    }

    /**
     * When the item's current load started.
     */
    public long getRemainTime() {
        return loadStartTime;
    }

    public long getDelayLoad(boolean priorLoad) {
        return priorLoad ? 0 : delayLoad;
    }

    public synchronized Object getExtra(String key) {
        return extras.get(key);
    }

    public synchronized void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public String getStringExtra(String key) {
        Object value = getExtra(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return id;
    }
}
