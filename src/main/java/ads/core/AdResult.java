package ads.core;

import ads.util.AdStyleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded ad: the request it answers, its showable (AdShowable, RewardedShowableAd or
 * AdViewHolder), how long it stays valid, and one map of extras for stats.
 */
public class AdResult {
    public AdRequest2 request;
    public long expireMs;
    public long loadTime = System.currentTimeMillis();
    public Object showable;
    public Object extraData;
    public boolean hasRewarded;
    public final Map<String, Object> extras = new HashMap<>();

    public AdResult(AdRequest2 request, long expireMs, Object showable, Object extraData) {
        this.request = request;
        this.expireMs = expireMs;
        this.showable = showable;
        this.extraData = extraData;
    }

    public boolean isLoaded() {
        return showable != null;
    }

    /**
     * Not expired, and a full-screen showable still says it is ready.
     */
    public boolean isValid() {
        if (expireMs > 0 && System.currentTimeMillis() - loadTime > expireMs) {
            return false;
        }
        if (showable instanceof AdShowable) {
            return ((AdShowable) showable).isReady();
        }
        if (showable instanceof RewardedShowableAd) {
            return ((RewardedShowableAd) showable).isReady();
        }
        return showable != null;
    }

    public Object getShowable() {
        return showable;
    }

    /**
     * The "unitId" extra once a load-for-show set it, else the unit id of the ad's layer.
     */
    public String getUnitId() {
        String unitId = getExtra("unitId");
        return unitId != null ? unitId : AdStyleUtil.formatPid(getLayerId());
    }

    public String getSourceName() {
        return request.prefix;
    }

    public String getLayerId() {
        return request.layerId;
    }

    public String getAdId() {
        return request.styleId;
    }

    public String getPid() {
        return request.layerId;
    }

    public String getAdInfo() {
        return request.describe();
    }

    public void setExtra(String key, String value) {
        putExtra(key, value);
    }

    public void setParam(String key, String value) {
        putExtra(key, value);
    }

    public synchronized void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public synchronized String getExtra(String key) {
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
