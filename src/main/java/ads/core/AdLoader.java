package ads.core;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import adsdk.core.base.AdWrapperLoadListener;
import ads.manager.AdCacheManager;
import ads.manager.AdRequestManager;
import cloud.torranor.CloudConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the network loaders. load() checks a request with validate (0 = the loader takes it,
 * 9003 = not its source, any other value = the error code) and hands it to doStartLoad; the loader
 * answers with notifyLoaded or notifyAdError, and reports a shown ad's events with
 * notifyAdImpression, notifyClicked and notifyEvent (2 interstitial closed, 3 rewarded ad
 * closed, 4 rewarded).
 */
public abstract class AdLoader {
    private static final String TAG = "AD.Loader";
    /**
     * How long a placement rests after a no-fill.
     */
    public static final long BLOCK_DURATION = 60 * 1000L;
    private static final Map<String, Long> blockedPlacements = new ConcurrentHashMap<>();
    private static final Map<String, Integer> loadCounts = new ConcurrentHashMap<>();

    public AdContext adContext;
    /**
     * The source key the loader serves, e.g. "fbitl".
     */
    public String sourceId;
    /**
     * The network the loader belongs to, e.g. "fb".
     */
    public String networkUnifiedId;
    public String params;
    public int priority;
    public int weight;
    /**
     * Requests started and not yet answered.
     */
    public final List<AdRequest2> requests = new CopyOnWriteArrayList<>();
    /**
     * Requests a loader holds back until it can start them, guarded by lock.
     */
    public final Collection<AdRequest2> pendingRequests = new ArrayList<>();
    public final Object lock = new Object();
    public final Set<String> sources = new HashSet<>();
    public AdRequestManager requestManager;

    public AdLoader(AdContext adContext) {
        this.adContext = adContext;
    }

    public void load(AdRequest2 request, AdWrapperLoadListener listener) {
        request.listener = listener;
        if (requestManager == null) {
            requestManager = createAdRequestManager();
        }
        int code = validate(request);
        if (code != 0) {
            notifyAdError(request, new AdError2(code));
            return;
        }
        requests.add(request);
        requestManager.add(request);
        Logger.debug(TAG, sourceId + "#load " + request.describe() + " running = " + requestManager.getRunningCount());
        doStartLoad(request);
    }

    public int validate(AdRequest2 request) {
        return 0;
    }

    public abstract void doStartLoad(AdRequest2 request);

    public AdRequestManager createAdRequestManager() {
        return AdRequestManager.create(adContext, sourceId, params);
    }

    public void notifyLoaded(AdRequest2 request, List<AdResult> results) {
        finish(request);
        if (request.listener != null) {
            request.listener.onAdLoaded(request.layerId, results);
        }
    }

    public void notifyAdError(AdRequest2 request, AdError2 error) {
        finish(request);
        if (request.listener != null) {
            request.listener.onAdError(request.layerId, request.styleId, request.layerSId, error);
        }
    }

    public void notifyAdImpression(Object ad) {
        AdCacheManager.onAdImpression(ad);
    }

    public void notifyClicked(Object ad) {
        AdCacheManager.onAdClicked(ad);
    }

    public void notifyEvent(int type, Object ad, Map<String, ?> data) {
        AdCacheManager.onAdExtraEvent(type, ad, data == null ? new HashMap<String, Object>() : new HashMap<String, Object>(data));
    }

    /**
     * Rests the request's placement after a no-fill.
     */
    public void block(AdRequest2 request) {
        blockedPlacements.put(request.styleId, System.currentTimeMillis());
    }

    public boolean isBlocked(AdRequest2 request) {
        Long time = blockedPlacements.get(request.styleId);
        return time != null && System.currentTimeMillis() - time < BLOCK_DURATION;
    }

    /**
     * Extra data a loader gives its results; none here.
     */
    public Object getAdExtras(Object ad) {
        return null;
    }

    /**
     * The common_config value of key in ms, def if it has none.
     */
    public long getTimeoutConfig(String key, long def) {
        return CloudConfig.getCommonLong(adContext.getContext(), key, def);
    }

    /**
     * Another source key this loader serves.
     */
    public void registerSource(String source) {
        sources.add(source);
    }

    /**
     * Whether the source has made the loads common_config's "load_limit_" + source allows.
     */
    public boolean isLoadLimited(String source) {
        long limit = CloudConfig.getCommonLong(adContext.getContext(), "load_limit_" + source, 0);
        Integer count = loadCounts.get(source);
        return limit > 0 && count != null && count >= limit;
    }

    public void recordLoad(String source) {
        Integer count = loadCounts.get(source);
        loadCounts.put(source, count == null ? 1 : count + 1);
    }

    private void finish(AdRequest2 request) {
        requests.remove(request);
        if (requestManager != null) {
            requestManager.remove(request);
        }
    }
}
