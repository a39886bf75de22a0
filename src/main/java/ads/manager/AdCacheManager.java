package ads.manager;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import adsdk.core.base.AdErrorListener;
import adsdk.core.base.AdShowEventListener;
import adsdk.core.base.AdWrapperLoadListener;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdShowable;
import ads.core.RewardedShowableAd;
import ads.layer.AdItem;
import ads.layer.LoadStep;
import ads.loader.AdLoaderManager;
import ads.loader.AdLoaderRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded ads of each layer, the loads that fill them, and the events of the ads being shown.
 * Ads are kept per layer config: those loaded under an earlier config of a layer are not handed
 * out.
 */
public class AdCacheManager {
    private static final String TAG = "AD.CacheManager";
    private static final Map<String, List<AdResult>> cachedAds = new HashMap<>();
    private static final Map<AdResult, AdShowEventListener> showListeners = new ConcurrentHashMap<>();

    /**
     * Loads the layer for an ad wanted now; the listener gets the layer's ads.
     */
    public static void loadAd(AdItem adItem, AdWrapperLoadListener listener) {
        AdLoaderManager.getInstance().load(adItem.newRequest(LoadStep.STARTLOAD), listener);
    }

    /**
     * Loads the layer into the cache; the listener only hears of a failure.
     */
    public static void preload(AdItem adItem, boolean isResume, final AdErrorListener listener) {
        AdLoaderManager.getInstance().load(adItem.newRequest(isResume ? LoadStep.BACKLOAD : LoadStep.PRELOAD), new AdWrapperLoadListener() {
            @Override
            public void onAdLoaded(String adGroupId, List<AdResult> adWrappers) {
                saveCachedAds(adWrappers);
            }

            @Override
            public void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception) {
                if (listener != null) {
                    listener.onAdError(adGroupId, adUnitId, errRequestId, exception);
                }
            }
        });
    }

    /**
     * Adds each ad to its layer's cache unless it is there already.
     */
    public static void saveCachedAds(List<AdResult> ads) {
        if (ads == null) {
            return;
        }
        for (AdResult ad : ads) {
            List<AdResult> list = getList(ad.request.parent);
            synchronized (list) {
                if (!list.contains(ad)) {
                    list.add(ad);
                }
            }
        }
    }

    /**
     * A copy of the layer's cached ads.
     */
    public static List<AdResult> getCachedAds(AdItem adItem) {
        List<AdResult> list = getList(adItem);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /**
     * The layer's cache itself.
     */
    public static List<AdResult> getCachedAdsRaw(AdItem adItem) {
        return adItem == null ? null : getList(adItem);
    }

    /**
     * Drops the layer's ads that are no longer valid and returns the others, which stay cached.
     */
    public static List<AdResult> takeCachedAds(AdItem adItem, String sourceName) {
        List<AdResult> list = getList(adItem);
        List<AdResult> ads = new ArrayList<>();
        synchronized (list) {
            Iterator<AdResult> iterator = list.iterator();
            while (iterator.hasNext()) {
                AdResult ad = iterator.next();
                if (!ad.isValid()) {
                    iterator.remove();
                } else {
                    ads.add(ad);
                }
            }
        }
        return ads;
    }

    public static void clearCachedAds(AdItem adItem) {
        List<AdResult> list = getList(adItem);
        synchronized (list) {
            list.clear();
        }
    }

    public static void attachShowListener(AdResult ad, AdShowEventListener listener) {
        showListeners.put(ad, listener);
    }

    /**
     * The loader of the request's source, or null if none serves it.
     */
    public static AdLoader obtain(AdRequest2 request) {
        return AdLoaderRegistry.getLoader(request);
    }

    public static void startLoad(AdRequest2 request, AdWrapperLoadListener listener) {
        AdLoader loader = obtain(request);
        if (loader == null) {
            Logger.debug(TAG, "#startLoad no loader for " + request.describe());
            listener.onAdError(request.layerId, request.styleId, request.layerSId, new AdError2(9003));
            return;
        }
        loader.load(request, listener);
    }

    public static void onAdImpression(Object ad) {
        AdResult shown = findShown(ad);
        AdShowEventListener listener = shown == null ? null : showListeners.get(shown);
        if (listener != null) {
            listener.onAdImpression(shown.getLayerId(), shown);
        }
    }

    public static void onAdClicked(Object ad) {
        AdResult shown = findShown(ad);
        AdShowEventListener listener = shown == null ? null : showListeners.get(shown);
        if (listener != null) {
            listener.onAdClicked(shown.getLayerId(), shown);
        }
    }

    /**
     * A close (2 or 3) is the shown ad's last event.
     */
    public static void onAdExtraEvent(int type, Object ad, Map<String, Object> data) {
        AdResult shown = findShown(ad);
        AdShowEventListener listener = shown == null ? null : type == 2 || type == 3 ? showListeners.remove(shown) : showListeners.get(shown);
        if (listener != null) {
            listener.onAdExtraEvent(type, shown.getLayerId(), shown, data);
        }
    }

    /**
     * The attached ad whose showable is the given object, or wraps it.
     */
    private static AdResult findShown(Object ad) {
        for (AdResult shown : showListeners.keySet()) {
            Object showable = shown.getShowable();
            if (showable == ad
                    || (showable instanceof AdShowable && Objects.equals(((AdShowable) showable).getAd(), ad))
                    || (showable instanceof RewardedShowableAd && Objects.equals(((RewardedShowableAd) showable).getAd(), ad))) {
                return shown;
            }
        }
        Logger.debug(TAG, "#findShown no shown ad for " + ad);
        return null;
    }

    private static synchronized List<AdResult> getList(AdItem adItem) {
        String key = adItem.getLayerId() + "/" + adItem.getConfigId();
        List<AdResult> list = cachedAds.get(key);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<AdResult>());
            cachedAds.put(key, list);
        }
        return list;
    }
}
