package ads.layer;

import ads.core.AdResult;

/**
 * A loaded ad as its layer hands it out: the network's result with the layer's stats. Its
 * extras fall back to the network's result, then to the layer request.
 */
public class ExtraAdItem extends AdResult {
    public final String layerPrefix;
    public final String layerAdId;
    public final AdResult inner;
    public AdItem adItem;

    public ExtraAdItem(String prefix, String adId, AdResult inner) {
        super(inner.request, inner.expireMs, inner.showable, inner.extraData);
        this.loadTime = inner.loadTime;
        this.layerPrefix = prefix;
        this.layerAdId = adId;
        this.inner = inner;
    }

    public void put(String key, Object value) {
        putExtra(key, value);
    }

    public void setRequest(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public String getExtra(String key) {
        String value = super.getExtra(key);
        if (value == null) {
            value = inner.getExtra(key);
        }
        if (value == null && adItem != null) {
            value = adItem.getString(key);
        }
        return value;
    }

    public String getDisplayName() {
        return getAdId();
    }

    /**
     * The ad's source, e.g. "fbitl".
     */
    public String getPrefix() {
        return inner.getSourceName();
    }

    public String getLid() {
        return layerPrefix + layerAdId;
    }

    public String getPlatform() {
        Object plat = request.extras.get("plat");
        return plat == null ? "" : String.valueOf(plat);
    }
}
