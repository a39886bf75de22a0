/*
 * Builds event maps for badge views, cache checks, layer load results and the sources a load used.
 * Each map goes to one report method, which forwards it to the tracker of AdManager's current
 * config. LinkedHashMap keeps the keys in insertion order, so the debug log lists them in the
 * order they were put. A synchronized set of request ids lets the used-items event fire at most
 * once per load.
 */
package app.stats2;

import android.content.Context;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdManager;
import com.talnero.ads.config.AdTracker;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;

import ads.core.AdResult;
import ads.layer.AdItem;
import ads.util.AdStyleUtil;
import app.ads.item.ItemStatsCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Ad stats events, sent through the host's AdTracker while reporting is enabled.
 */
public class AdCacheReporter {
    private static final String TAG = "AD.CacheReporter";
    /**
     * Volatile, so a disable() on one thread is seen by reporters on other threads; it starts
     * true, so events flow until disable is called.
     */
    private static volatile boolean enabled = true;
    /**
     * Request ids already reported by statsUsedItems; no entries are removed here, so the set
     * grows with each distinct load.
     */
    private static final Set<String> reportedLoads = Collections.synchronizedSet(new HashSet<String>());

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void reportBadgeView(String scene, String subPortal) {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("scene", scene);
        map.put("sub_portal", subPortal);
        report(GlobalStore.getContext(), "SDK_AdBadgeView", map);
    }

    public static void reportCacheResult(String layerId, boolean hasCache, int adType, String reason, String portal, String scene) {
        reportCacheResult(null, null, layerId, hasCache, adType, reason, portal, scene);
    }

    public static void reportCacheResult(AdItem adItem, AdResult adResult, String layerId, boolean hasCache, int adType, String reason, String portal, String scene) {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("pid", AdStyleUtil.formatPid(layerId));
        map.put("has_cache", String.valueOf(hasCache));
        map.put("ad_type", String.valueOf(adType));
        map.put("reason", reason);
        map.put("portal", portal);
        map.put("scene", scene);
        if (adResult != null) {
            map.put("ad_id", adResult.getAdId());
        }
        report(GlobalStore.getContext(), "SDK_AdCacheResult", map);
    }

    /**
     * A layer load's result: 1 loaded (with its first ad), 0 failed.
     */
    public static void report(AdItem adItem, ItemStatsCache stats, int result, AdResult adResult, HashMap<String, String> extraParams) {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("pid", adItem.unitId);
        map.put("rid", adItem.getRequestId());
        map.put("load_step", adItem.getLoadStepName());
        map.put("result", String.valueOf(result));
        // Wall-clock milliseconds since the item's start time; for example, a start of 1000 and a
        // current time of 1450 give "450".
        map.put("duration", String.valueOf(System.currentTimeMillis() - adItem.getStartTime()));
        if (adResult != null) {
            map.put("ad_id", adResult.getAdId());
        }
        if (extraParams != null) {
            // Extra params go in last, so they overwrite any key of the same name set above, such
            // as result or duration.
            map.putAll(extraParams);
        }
        report(GlobalStore.getContext(), "SDK_AdLoadResult", map);
    }

    /**
     * Reports the sources a layer load went through, once per load; true when it reported.
     */
    public static boolean statsUsedItems(AdItem adItem, ItemStatsCache stats) {
        // Set.add returns false for a request id seen before, so a repeat call for the same load
        // sends nothing and returns false.
        if (!reportedLoads.add(adItem.getRequestId())) {
            return false;
        }
        StringBuilder items = new StringBuilder();
        List<?> layerItems = stats.getLayerItems();
        for (Object item : layerItems) {
            // Joins the items' toString values with commas and no trailing comma; for example, A
            // and B give "A,B".
            items.append(items.length() == 0 ? "" : ",").append(item);
        }
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("pid", adItem.unitId);
        map.put("rid", adItem.getRequestId());
        map.put("items", items.toString());
        report(GlobalStore.getContext(), "SDK_AdUsedItems", map);
        return true;
    }

    public static void report(Context context, String eventId, HashMap<String, String> values) {
        // A null context drops the event just as disabled reporting does, and neither case is
        // logged.
        if (!enabled || context == null) {
            return;
        }
        Logger.debug(TAG, eventId + " " + values);
        AdConfig config = AdManager.getConfig();
        // Without a config or a tracker, the event is only logged at debug level.
        AdTracker tracker = config == null ? null : config.getTracker();
        if (tracker != null) {
            tracker.trackEvent(context, eventId, values);
        }
    }
}
