/*
 * Loads, cache-checks and shows full-screen ads of two kinds, adType 5 (interstitial, "itl") and
 * adType 15 (rewarded, "rwd"), each addressed by a layer id built from a unit id. Every load goes
 * through actualLoad, which either loads for immediate show through a wrapper listener that
 * filters the results, caches the rest and notifies the caller, or starts a background preload.
 * Load and show listeners sit in static maps keyed by layer id, and callbacks read those maps when
 * they fire, so the most recently registered listener for a layer receives them. Showing takes a
 * cached ad, attaches an event listener that forwards impression, close, reward and click events
 * and may trigger auto loads, then shows the ad and drops it from the cache. isAutoLoading stops
 * loadAutoAllTypes from running again for about one second after a call.
 */
package com.talnero.ads.loader.helper;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talnero.ads.base.AdError2;
import com.talnero.ads.facade.AdLoadListener;
import com.talnero.ads.facade.AdResponse;
import com.talnero.ads.facade.FullScreenAdListener;
import com.talnero.common.assertions.Assertions;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.CacheEntry;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.net.NetworkInfoUtils;

import ads.core.AdConfigManager;
import adsdk.core.base.AdErrorListener;
import ads.core.AdResult;
import adsdk.core.base.AdShowEventListener;
import ads.core.AdShowable;
import adsdk.core.base.AdWrapperLoadListener;
import ads.core.RewardedShowableAd;
import ads.manager.AdCacheManager;
import cloud.torranor.CloudConfig;
import cloud.torranor.CloudManager;
import sdk.core.runtime.AppContext;
import ads.layer.AdItem;
import ads.layer.ExtraAdItem;
import adsdk.core.layer.AdCallbacks;
import adsdk.core.layer.AdLayerRegistry;
import app.stats2.AdCacheReporter;
import app.stats2.AdStatsReporter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FullScreenAdHelper {
    public static final String TAG = "AD.FullScreenAdHelper";

    /**
     * getLayerId prepends this to a unit id, and ids that already start with it are kept
     * unchanged.
     */
    public static final String PREFIX_LAYER_ID = "ad:layer_";

    /**
     * One load listener per layer id; a later load for the same layer replaces the earlier one,
     * and this file only puts and reads entries.
     */
    public static Map<String, AdLoadListener> fullScreenAdLoadListeners = new ConcurrentHashMap<>();

    /**
     * One show listener per layer id, registered in showFullScreenAd and read when each show event
     * arrives.
     */
    public static Map<String, FullScreenAdListener> fullScreenAdActionListeners = new ConcurrentHashMap<>();

    /**
     * Set by loadAutoAllTypes and cleared by a task about one second later; calls made while it is
     * set return at once.
     */
    public static AtomicBoolean isAutoLoading = new AtomicBoolean(false);

    /**
     * Last cache-check result for "loop" polling, keyed by adType followed by the unit id (adType
     * 15 and unit "abc" give "15abc"); entries expire 3 seconds after creation.
     */
    public static Map<String, CacheEntry> hasCacheMap = new ConcurrentHashMap<>();

    /**
     * Prefix of the ExtraAdItem now on screen; set after a show attempt, cleared on a close event,
     * and compared in isSingleInstanceAdSourceShowing.
     */
    public static String sShowingScreenAdPrefix;

    /**
     * Comma-separated fallback for the "single_ad_source" config value, which is matched by
     * substring.
     */
    public static final String DEFAULT_SINGLE_AD_SOURCE = "unityadsitl,unityadsrwd,vungleitl,vunglerwd,applovinrwd,ironsourceitl,ironsourcerwd,fyberrwd,mopubrwd";

    /**
     * Maps 5 to "itl", 15 to "rwd" and any other value to "unk"; the label serves both as the
     * AdItem type and as the config flag.
     */
    public static String getLayerLabel(int adType) {
        return adType == 5 ? "itl"
                : adType == 15 ? "rwd" : "unk";
    }

    /**
     * Load-for-show needs both isLoadForShow and a non-null listener; otherwise the call takes the
     * preload path, even when isLoadForShow is true.
     */
    public static void actualLoad(final String unitId, final AdLoadListener adLoadListener, final int adType, final boolean isLoadForShow, final String portal) {
        final String layerId = getLayerId(unitId);
        Logger.debug(TAG, "#actualLoad " + layerId + " loadPortal = " + portal);
        // The SDK must be initialized before the registry lookup; otherwise the call fails with
        // error 1005.
        if (!AppContext.isInitialized()) {
            AdCallbacks.notifyLoadFailed(adLoadListener, unitId, new AdError2(1005));
            return;
        }

        final AdItem adInfo = AdLayerRegistry.getAdItem(layerId);

        if (adInfo == null) {
            AdCallbacks.notifyLoadFailed(adLoadListener, unitId, new AdError2(1003));
            return;
        }
        // A null listener, as passed by auto loads, leaves any listener already stored for this
        // layer in place.
        if (adLoadListener != null) {
            fullScreenAdLoadListeners.put(layerId, adLoadListener);
        }

        adInfo.setAdType(getLayerLabel(adType));

        //区分loadfsad一般入口或者是auto入口的load portal
        adInfo.setParam("load_portal", portal);
        // "1" when CloudConfig reports a default layer, otherwise "0".
        adInfo.setParam("layer_type", CloudConfig.hasDefaultLayer() ? "1" : "0");

        // Config value "3" refreshes the item before preloading, "1" preloads with the resume
        // flag, and any other value does neither.
        String value = AdConfigManager.getValue("2");
        boolean isResume = false;
        boolean isRefresh = false;
        if (value.equalsIgnoreCase("3")) {
            isRefresh = true;
        } else if (value.equalsIgnoreCase("1")) {
            isResume = true;
        }

        if (isLoadForShow && adLoadListener != null) {
            AdCacheManager.loadAd(adInfo, getAdLoadListener(unitId, adType, true, layerId, adInfo));

        } else {
            // Refresh applies only on the preload path, never to a load-for-show.
            if (isRefresh) {
                adInfo.refresh();
            }
            // Preload errors are only logged; no stored listener hears about them.
            AdCacheManager.preload(adInfo, isResume, new AdErrorListener() {
                @Override
                public void onAdError(final String adGroupId, final String adUnitId, final String errRequestId, final AdError2 exception) {
                    Logger.debug(TAG, layerId + "#onAdError while startPreload" + exception);
                }
            });
        }
    }

    /**
     * The returned listener reports errors and results through the load listener stored under
     * layerId. With isLoadForShow true, the ad it hands out is removed from the list before the
     * rest is cached.
     */
    public static AdWrapperLoadListener getAdLoadListener(final String unitId, final int adType, final boolean isLoadForShow, final String layerId, final AdItem adInfo) {
        AdWrapperLoadListener listener = new AdWrapperLoadListener() {
            @Override
            public void onAdError(final String adGroupId, String adUnitId, String errRequestId, final AdError2 exception) {
                Logger.debug(TAG, layerId + "#onAdError " + adGroupId + "; exception = " + exception);
                // The listener is looked up when the error arrives, so a null is passed on when
                // none is stored.
                AdCallbacks.notifyLoadFailed(fullScreenAdLoadListeners.get(layerId), unitId, exception);
            }

            @Override
            public void onAdLoaded(final String adGroupId, final List<AdResult> adWrappers) {
                Logger.debug(TAG, "#onAdLoaded " + layerId);

                // A null or empty result is routed through this listener's own onAdError with
                // error 1001.
                if (adWrappers == null || adWrappers.isEmpty()) {
                    onAdError(adGroupId, adInfo.unitId, adInfo.layerName, new AdError2(1001));
                    return;
                }

                // The runnable filters adWrappers in place, then saves what is left to the cache.
                final Runnable onAdLoadedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AdResult adResult = null;
                        Iterator<AdResult> iterator = adWrappers.iterator();
                        while (iterator.hasNext()) {
                            AdResult adWrapper = iterator.next();
                            if (!isLegalAdWrapper(adWrapper, adType)) {
                                // Illegal ads are dropped so they are not saved.
                                iterator.remove();

                            } else {
                                // The first legal ad becomes the result. Example: [A illegal, B
                                // legal, C legal] on a load-for-show removes A and B, returns B
                                // and saves [C]; on a preload only A is removed and [B, C] is
                                // saved.
                                if (adResult == null) {
                                    if (isLoadForShow) {
                                        iterator.remove();
                                    }
                                    adResult = adWrapper;
                                }
                                // Every legal ad left in the list, and the chosen one, is tagged
                                // with the caller's unit id.
                                adWrapper.setExtra("unitId", unitId);
                            }
                        }
                        // The save runs even when filtering has emptied the list.
                        AdCacheManager.saveCachedAds(adWrappers);

                        // No legal ad of this type was found, which fails with error 9013.
                        if (adResult == null) {
                            onAdError(adGroupId, adInfo.unitId, adInfo.layerName, new AdError2(9013));
                            return;
                        }
                        String adSourceName = getAdSourceName(adResult);
                        Logger.debug(TAG, layerId + "#onAdLoaded  AdSourceName = " + adSourceName);
                        AdCallbacks.notifyLoaded(fullScreenAdLoadListeners.get(layerId), unitId, new AdResponse(adResult));
                    }
                };

                // On the main thread the runnable runs at once; otherwise it is handed to
                // TaskRunner.run, whose callback runs it.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    onAdLoadedRunnable.run();
                } else {
                    TaskRunner.run(new TaskRunner.Callback() {
                        @Override
                        public void callback(Exception exception) {
                            onAdLoadedRunnable.run();
                        }
                    });
                }
            }
        };
        return listener;
    }

    public static void loadAutoAllTypes(String portal) {
        Logger.debug(TAG, "#loadAutoAllTypes portal = " + portal + " isAutoLoading = " + isAutoLoading.get());
        if (isAutoLoading.get()) {
            return;
        }
        // A "resume" portal loads only while the app is resumed.
        if (TextUtils.equals("resume", portal) && !AppContext.isResumed) {
            return;
        }

        // The flag is set before the loads, so nested or repeated calls return early.
        isAutoLoading.set(true);

        // load reward
        loadAuto(15, portal);

        // load interstitial
        loadAuto(5, portal);

        // The flag is cleared after a one-second sleep, even if the sleep is interrupted.
        TaskRunner.run(new TaskRunner.Task() {
            @Override
            public void execute() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isAutoLoading.set(false);
            }
        });
    }

    /**
     * Preloads every configured position id of the type, tagging each load with the portal "auto_"
     * + portal (for example "auto_resume").
     */
    public static void loadAuto(int adType, final String portal) {
        String flag = getLayerLabel(adType);
        boolean needAutoLoad = AdConfigManager.isAutoLoadEnabled(flag, true);
        Logger.debug(TAG, "#loadAuto portal = " + portal + " adType = " + getLayerLabel(adType) + " needAutoLoad = " + needAutoLoad);
        if (!needAutoLoad) {
            return;
        }
        List<String> posIds = AdConfigManager.getPosIds(flag);
        if (posIds != null && posIds.size() > 0) {
            for (final String unitId : posIds) {
                final String loadPortal = "auto_" + portal;
                // isLoadForShow is false, so actualLoad takes the preload path. No listener is
                // passed: one stored under the layer id would replace the game's own.
                actualLoad(unitId, null, adType, false, loadPortal);
            }
        }
    }

    /**
     * "123" gives "ad:layer_123", "ad:layer_123" stays as is, and null or "" gives "".
     */
    public static String getLayerId(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return "";
        }
        return unitId.startsWith(PREFIX_LAYER_ID) ? unitId : PREFIX_LAYER_ID + unitId;
    }

    /**
     * ExtraAdItem results report their display name; all others report their source name.
     */
    public static String getAdSourceName(AdResult adResult) {
        return adResult instanceof ExtraAdItem ? (((ExtraAdItem) adResult).getDisplayName()) : adResult.getSourceName();
    }

    /**
     * Interstitials, and rewarded ads on any portal other than "loop", are checked every time;
     * rewarded "loop" polls reuse a result cached for 3 seconds. On a miss an auto load starts
     * with the portal "auto_check_cache".
     */
    public static boolean hasFullScreenAdCache(String unitId, int adType, String portal, String requestScene) {
        // Off the main thread the method only logs a warning and still carries on.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Log.w("Sunit_SDK", "please call isReady method in UI thread!");
        }

        if (adType == 5 || !TextUtils.equals("loop", portal)) {
            boolean cache = checkHasFullScreenAdCache(unitId, adType, portal, requestScene);
            if (!cache) {
                loadAuto(unitId, adType, "check_cache");
            }
            Logger.debug(TAG, unitId + "#loadAuto adType = " + getLayerLabel(adType) + " hasFullScreenAdCache = " + cache);
            return cache;
        }

        // Polling callers reuse the last check result until it expires
        String key = adType + unitId;
        CacheEntry lastCheck = hasCacheMap.get(key);
        if (lastCheck != null && !lastCheck.isExpired()) {
            Logger.debug(TAG, unitId + "#hasFullScreenAdCache from lastCheck " + lastCheck.getBoolean());
            return lastCheck.getBoolean();
        }

        boolean cache = checkHasFullScreenAdCache(unitId, adType, portal, requestScene);
        Logger.debug(TAG, unitId + "#hasFullScreenAdCache " + cache);

        // The first check creates an entry with a 3000 ms lifetime; later checks overwrite the
        // value of the existing entry.
        if (lastCheck == null) {
            lastCheck = new CacheEntry(cache, false, 3 * 1000L);
        } else {
            lastCheck.setValue(cache);
        }
        hasCacheMap.put(key, lastCheck);
        if (!cache) {
            loadAuto(unitId, adType, "check_cache");
        }

        Logger.debug(TAG, unitId + "#loadAuto adType = " + getLayerLabel(adType) + " lastCheck = " + lastCheck);
        return cache;
    }

    /**
     * Checks run in order (network, SDK init, registry item, cached list, legal ad), and each
     * failed step reports its own reason to AdCacheReporter before returning false.
     */
    public static boolean checkHasFullScreenAdCache(String unitId, int adType, String portal, String requestScene) {
        Assertions.checkNotEmpty(unitId);
        String layerId = getLayerId(unitId);

        // check network
        if (!NetworkInfoUtils.isNetworkConnected(GlobalStore.getContext())) {
            Logger.error(TAG, layerId + "#checkAdCache !hasNetWork");
            AdCacheReporter.reportCacheResult(layerId, false, adType, "no_network", portal, requestScene);
            return false;
        }

        // check SDK is initialized
        if (!AppContext.isInitialized()) {
            Logger.error(TAG, layerId + "#checkAdCache should be called after SDK initialized ");
            AdCacheReporter.reportCacheResult(layerId, false, adType, "not_initialized", portal, requestScene);
            return false;
        }
        AdItem adItem = AdLayerRegistry.getAdItem(layerId);

        if (adItem == null) {
            AdCacheReporter.reportCacheResult(layerId, false, adType, "ad_info_null", portal, requestScene);
            return false;
        }
        List<AdResult> list = AdCacheManager.getCachedAds(adItem);

        if (list == null || list.isEmpty()) {
            Logger.debug(TAG, layerId + "#has no cache");
            AdCacheReporter.reportCacheResult(layerId, false, adType, "ad_wrappers_null", portal, requestScene);
            return false;
        }

        // Returns on the first legal ad; each illegal ad before it is reported with a reason, and
        // the scan goes on.
        for (AdResult adWrapper : list) {
            if (isLegalAdWrapper(adWrapper, adType)) {
                Logger.debug(TAG, layerId + "#hasFullScreenAdCache " + (adType == 5 ? "ITL" : "RWD"));
                AdCacheReporter.reportCacheResult(adItem, adWrapper, layerId, true, adType, "success", portal, requestScene);
                return true;
            } else {
                // "ad_not_valid" marks a loaded ad that fails the validity or type test; the other
                // reason covers null or unloaded entries.
                if (adWrapper != null && adWrapper.isLoaded()) {
                    AdCacheReporter.reportCacheResult(adItem, adWrapper, layerId, true, adType, "ad_not_valid", portal, requestScene);
                } else {
                    AdCacheReporter.reportCacheResult(adItem, adWrapper, layerId, true, adType, "ad_wrapper_null_or_not_loaded", portal, requestScene);
                }
            }
        }
        Logger.debug(TAG, layerId + "#hasFullScreenAdCache false because of has cache with error adType = " + adType);
        return false;
    }

    /**
     * Plain load with isLoadForShow false, so actualLoad preloads.
     */
    public static void loadFullScreenAd(String unitId, AdLoadListener adLoadListener, int adType) {
        loadFullScreenAd(unitId, adLoadListener, adType, false);
    }

    /**
     * Single-unit auto load: no listener and not for show, so it always takes the preload path
     * when auto load is enabled.
     */
    public static void loadAuto(String unitId, int adType, String portal) {
        String flag = getLayerLabel(adType);
        boolean needAutoLoad = AdConfigManager.isAutoLoadEnabled(flag, true);
        Logger.debug(TAG, unitId + "#loadAuto portal = " + portal + " adType = " + getLayerLabel(adType) + " needAutoLoad = " + needAutoLoad);

        if (!needAutoLoad) {
            return;
        }
        actualLoad(unitId, null, adType, false, "auto_" + portal);
    }

    public static void loadFullScreenAd(String unitId, AdLoadListener adLoadListener, int adType, boolean isLoadForShow) {
        Logger.debug(TAG, "#loadFullScreenAd unitId = " + unitId + ", adLoadListener = " + adLoadListener
                + ", adType = " + adType + ", isLoadForShow = " + isLoadForShow);
        // A cloud sync starts on every load request, before any argument check.
        CloudManager.getInstance().syncAsync("start_load");

        Assertions.checkNotEmpty(unitId);
        // A load-for-show first tries the cache and hands the first cached ad, when it is a legal
        // ad of this type, straight to the listener, bypassing actualLoad. The listener is called
        // without a null check, so it must be non-null here.
        if (isLoadForShow) {
            AdItem adItem = AdLayerRegistry.getAdItem(getLayerId(unitId));
            if (adItem == null) {
                adLoadListener.onAdError(unitId, new AdError2(1003));
                return;
            }
            List<AdResult> list = AdCacheManager.takeCachedAds(adItem, null);
            Logger.debug(TAG, "startLoadFromCache#onAdLoaded adGroupId = " + unitId);
            if (list != null && list.size() > 0) {
                // Only the first cached entry is tried; if it is not legal for adType, a fresh
                // load starts through actualLoad.
                AdResult adWrapper = list.get(0);
                if (isLegalAdWrapper(adWrapper, adType)) {
                    adLoadListener.onAdLoaded(unitId, new AdResponse(adWrapper));
                    return;
                }
            }
        }
        // Direct loads are tagged with the portal "manual".
        actualLoad(unitId, adLoadListener, adType, isLoadForShow, "manual");
    }

    public static void showFullScreenAd(String unitId, FullScreenAdListener fullScreenAdListener, int adType) {
        Assertions.checkNotEmpty(unitId);


        AdItem adItem = AdLayerRegistry.getAdItem(getLayerId(unitId));
        if (adItem == null) {
            AdCallbacks.notifyShowFailed(fullScreenAdListener, unitId, new AdError2(1003));
            return;
        }
        // Only the first cached entry is shown.
        List<AdResult> list = AdCacheManager.takeCachedAds(adItem, null);
        if (list != null && list.size() > 0) {
            AdResult adWrapper = list.get(0);
            if (adWrapper != null) {
                showFullScreenAd(adWrapper, fullScreenAdListener, adType);
            }
        } else {
            // An empty cache first starts a listener-less load, when auto load is enabled, then
            // reports error 9015 to the caller.
            if (AdConfigManager.isAutoLoadEnabled(getLayerLabel(adType), true)) {
                loadFullScreenAd(unitId, null, adType);
            }
            AdCallbacks.notifyShowFailed(fullScreenAdListener, unitId, new AdError2(9015));
        }
    }

    /**
     * Failures are checked in order: SDK not initialized (1005), null ad (9014), invalid ad
     * (9015). These report an empty unit id because the unit id comes from the ad itself.
     */
    public static void showFullScreenAd(AdResult adWrapper, FullScreenAdListener fullScreenAdListener, final int adType) {
        if (!AppContext.isInitialized()) {
            AdCallbacks.notifyShowFailed(fullScreenAdListener, "", new AdError2(1005));
            return;
        }
        if (adWrapper == null) {
            AdCallbacks.notifyShowFailed(fullScreenAdListener, "", new AdError2(9014));
            return;
        }
        if (!adWrapper.isValid()) {
            AdCallbacks.notifyShowFailed(fullScreenAdListener, "", new AdError2(9015));
            return;
        }
        final String unitId = adWrapper.getUnitId();
        Assertions.checkNotEmpty(unitId);
        final String layerId = getLayerId(unitId);
        if (fullScreenAdListener != null) {
            fullScreenAdActionListeners.put(layerId, fullScreenAdListener);
        }
        // The event listener is attached before show() is called, so events raised during the show
        // reach it.
        AdCacheManager.attachShowListener(adWrapper, new AdShowEventListener() {
            @Override
            public void onAdImpression(String adGroupId, AdResult adResult) {
                String adSourceName = getAdSourceName(adResult);
                Logger.debug(TAG, layerId + "#onAdImpression " + adGroupId + " AdSourceName = " + adSourceName);
                AdCallbacks.notifyShown(fullScreenAdActionListeners.get(layerId), unitId, adSourceName);
                // The impression reload passes false as its third argument, while the dismiss
                // reload passes true.
                if (AdConfigManager.isLoadOnEvent(getLayerLabel(adType), "impression", false)) {
                    loadAuto(unitId, adType, "impression");
                }
            }

            @Override
            public void onAdExtraEvent(int eventType, String adGroupId, AdResult adResult, Map<String, Object> extraEventData) {
                String adSourceName = getAdSourceName(adResult);
                Logger.debug(TAG, layerId + "#onAdExtraEvent " + adGroupId + "; eventType = " + eventType + " AdSourceName = " + adSourceName);
                FullScreenAdListener fullScreenAdListener = fullScreenAdActionListeners.get(layerId);
                // Event types 2 and 3 are treated as a close and 4 as a reward; any other type is
                // ignored.
                if (eventType == 2 || eventType == 3) {
                    Logger.debug(TAG, eventType == 2 ? "InterstitialAd is closed" : "RewardAd is closed And hasRewarded = " + adResult.hasRewarded);
                    AdCallbacks.notifyClosed(fullScreenAdListener, unitId, adSourceName, adResult.hasRewarded);
                    sShowingScreenAdPrefix = null;
                    if (AdConfigManager.isLoadOnEvent(getLayerLabel(adType), "dismiss", true)) {
                        loadAuto(unitId, adType, "dismiss");
                    }
                } else if (eventType == 4) {
                    // The flag is set on the AdResult so that the later close callback reports the
                    // reward.
                    adResult.hasRewarded = true;
                    AdCallbacks.notifyRewarded(fullScreenAdListener, unitId, adSourceName);
                }
            }

            @Override
            public void onAdClicked(String groupId, AdResult adResult) {
                String adSourceName = getAdSourceName(adResult);
                Logger.debug(TAG, layerId + "#onAdClicked " + groupId + " AdSourceName = " + adSourceName);
                AdStatsReporter.reportAdClicked(GlobalStore.getContext(), adResult, "", null);
                AdCallbacks.notifyClicked(fullScreenAdActionListeners.get(layerId), unitId, adSourceName);
            }
        });

        // The branch is chosen by the ad's own showable type, tested interstitial first; the
        // adType argument only picks the reload labels.
        if (isLegalAdWrapper(adWrapper, 5)) {
            Logger.debug(TAG, "#showFullScreenAd isItlAd");
            showInterstitial(adWrapper);
            // The ad is removed even if show() threw, because showInterstitial catches and reports
            // the error.
            removeShownAdFromCache(adWrapper, layerId);//防止再提供已经播放的，同一个实例
            if (adWrapper instanceof ExtraAdItem) {
                sShowingScreenAdPrefix = ((ExtraAdItem) adWrapper).getPrefix();
            }
            return;
        }
        if (isLegalAdWrapper(adWrapper, 15)) {
            Logger.debug(TAG, "#showFullScreenAd isRewardAd");
            showRewardAd(adWrapper);
            removeShownAdFromCache(adWrapper, layerId);//防止再提供已经播放的，同一个实例
            if (adWrapper instanceof ExtraAdItem) {
                sShowingScreenAdPrefix = ((ExtraAdItem) adWrapper).getPrefix();
            }
            return;
        }
        // The ad is neither a legal interstitial nor a legal rewarded ad.
        Logger.debug(TAG, "#showFullScreenAd Failed because of has cache with error adType = " + adType);
        AdCallbacks.notifyShowFailed(fullScreenAdListener, unitId, new AdError2(9015));
    }

    /**
     * Whether ad is a loaded, valid interstitial or reward video
     *
     * @param adWrapper adWrapper
     * @param adType    type should be 5 (interstitial) or 15 (reward video)
     * @return true if is adType, otherwise false
     */
    public static boolean isLegalAdWrapper(AdResult adWrapper, int adType) {
        // Both loaded and valid are required, and any adType other than 5 or 15 gives false.
        if (adWrapper != null && adWrapper.isLoaded() && adWrapper.isValid()) {
            if (adType == 5 && adWrapper.getShowable() instanceof AdShowable) {
                return true;
            }
            if (adType == 15 && adWrapper.getShowable() instanceof RewardedShowableAd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the raw cached list, removes only the first entry equal to wrapper and saves the list
     * back.
     */
    public static void removeShownAdFromCache(AdResult wrapper,String layer) {
        AdItem adItem = AdLayerRegistry.getAdItem(layer);
        List<AdResult> list = AdCacheManager.getCachedAdsRaw(adItem);
        if (list != null && !list.isEmpty()) {
            Iterator<AdResult> iterator = list.iterator();
            while (iterator.hasNext()) {
                AdResult temp = iterator.next();
                if (temp.equals(wrapper)) {
                    iterator.remove();
                    break;
                }
            }
            AdCacheManager.saveCachedAds(list);
        }
    }

    /**
     * True only when SDK state is 4 or 5, the showing prefix is non-empty and equal to
     * adSourceName, and the name occurs in the configured list.
     */
    public static boolean isSingleInstanceAdSourceShowing(String adSourceName) {
        boolean isActive = AppContext.sdkState == 4
                || AppContext.sdkState == 5;
        boolean showing = !TextUtils.isEmpty(sShowingScreenAdPrefix)
                && TextUtils.equals(sShowingScreenAdPrefix, adSourceName)
                && isActive;
        String singleSource = CloudConfig.getCommonString(GlobalStore.getContext(), "single_ad_source",
                DEFAULT_SINGLE_AD_SOURCE);
        // This is a substring match, so "vungle" also matches, because the default list holds
        // "vungleitl".
        boolean contains = singleSource.contains(adSourceName);
        return showing && contains;
    }

    public static void showInterstitial(final AdResult adWrapper) {
        Logger.debug(TAG, "#showInterstitial ");
        // Any exception, including a failed cast of the showable, is logged and reported to the
        // show listener as a failure. The show is reported to stats only if show() returns normally.
        try {
            ((AdShowable) adWrapper.getShowable()).show();
            AdStatsReporter.reportAdShowed(GlobalStore.getContext(), adWrapper, null);
        } catch (Exception e) {
            Log.w("Sunit_SDK", "showInterstitial error : " + e.getMessage());
            // The failure goes to the show listener stored under the ad's own layer id.
            AdCallbacks.notifyShowFailed(fullScreenAdActionListeners.get(getLayerId(adWrapper.getUnitId())), adWrapper.getUnitId(), new AdError2(9015, e.getMessage()));
        }
    }

    public static void showRewardAd(final AdResult adWrapper) {
        Logger.debug(TAG, "#showRewardAd ");
        // Any exception, including a failed cast of the showable, is logged and reported to the
        // show listener as a failure. The show is reported to stats only if show() returns normally.
        try {
            ((RewardedShowableAd) adWrapper.getShowable()).show();
            AdStatsReporter.reportAdShowed(GlobalStore.getContext(), adWrapper, null);
        } catch (Exception e) {
            Log.w("Sunit_SDK", "showRewardAd error : " + e.getMessage());
            // The failure goes to the show listener stored under the ad's own layer id, as for
            // interstitials.
            AdCallbacks.notifyShowFailed(fullScreenAdActionListeners.get(getLayerId(adWrapper.getUnitId())), adWrapper.getUnitId(), new AdError2(9015, e.getMessage()));
        }
    }

}
