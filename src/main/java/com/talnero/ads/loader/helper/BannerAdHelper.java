/*
 * Preloading warms the cache for a unit's layer. Loading first takes a valid cached banner,
 * otherwise requests ads, saves them and shows the first view-backed one. Hiding only makes the
 * last container gone. That container is kept through a weak reference, so this class never keeps
 * the view alive. A missing layer is only logged.
 */
package com.talnero.ads.loader.helper;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;

import adsdk.core.base.AdErrorListener;
import adsdk.core.base.AdWrapperLoadListener;
import adsdk.core.layer.AdLayerRegistry;
import ads.core.AdResult;
import ads.core.AdViewHolder;
import ads.layer.AdItem;
import ads.manager.AdCacheManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads a unit's banner (layer "ad:layer_" + unit id) into the container BannerAd places on the
 * activity, and hides it. Banners are 320x50 dp.
 */
public class BannerAdHelper {
    public static final String TAG = "AD.BannerAdHelper";

    /**
     * Starts as an empty reference, so calling hiddenBannerAd before any load does nothing.
     */
    public static WeakReference<FrameLayout> bannerContainer = new WeakReference<>(null);

    public static void preloadBannerAd(String unitId, boolean isResume) {
        final AdItem adItem = AdLayerRegistry.getAdItem(FullScreenAdHelper.getLayerId(unitId));
        if (adItem == null) {
            Logger.debug(TAG, unitId + "#preloadBannerAd no layer");
            return;
        }
        AdCacheManager.preload(adItem, isResume, new AdErrorListener() {
            @Override
            public void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception) {
                Logger.debug(TAG, adGroupId + "#onAdError while preload " + exception);
            }
        });
    }

    /**
     * Shows the container; puts a cached banner into it, or the banner a load brings, unless it
     * holds one already.
     */
    public static void loadBannerAd(String unitId, final FrameLayout container) {
        // Made visible before any early return, so a container that already holds a banner is
        // shown again, which undoes hiddenBannerAd.
        container.setVisibility(View.VISIBLE);
        bannerContainer = new WeakReference<>(container);
        if (container.getChildCount() > 0) {
            return;
        }
        final AdItem adItem = AdLayerRegistry.getAdItem(FullScreenAdHelper.getLayerId(unitId));
        if (adItem == null) {
            Logger.debug(TAG, unitId + "#loadBannerAd no layer");
            return;
        }
        // A usable cached banner is shown first; a network load starts only when there is none.
        if (showBannerView(adItem, AdCacheManager.takeCachedAds(adItem, null), container)) {
            return;
        }
        AdCacheManager.loadAd(adItem, new AdWrapperLoadListener() {
            @Override
            public void onAdLoaded(String adGroupId, final List<AdResult> adWrappers) {
                // Every loaded ad is saved to the cache first, so the ads not shown stay
                // available. The child check is repeated here because a banner may have been
                // placed while the load ran.
                TaskRunner.run(new TaskRunner.Callback() {
                    @Override
                    public void callback(Exception e) {
                        AdCacheManager.saveCachedAds(adWrappers);
                        if (container.getChildCount() == 0) {
                            showBannerView(adItem, adWrappers, container);
                        }
                    }
                });
            }

            @Override
            public void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception) {
                Logger.debug(TAG, adGroupId + "#onAdError " + exception);
            }
        });
    }

    /**
     * Moves the first banner of the ads from the cache into the container.
     */
    private static boolean showBannerView(AdItem adItem, List<AdResult> ads, FrameLayout container) {
        for (AdResult ad : ads) {
            // Only a valid ad whose showable is a view holder counts; all other ads are skipped.
            if (ad.getShowable() instanceof AdViewHolder && ad.isValid()) {
                // The ad is taken out of the raw cache so the same banner cannot be handed out
                // twice.
                AdCacheManager.getCachedAdsRaw(adItem).remove(ad);
                View view = ((AdViewHolder) ad.getShowable()).getView();
                // A view still attached to another parent must be detached first, or addView
                // throws IllegalStateException.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return true;
            }
        }
        return false;
    }

    public static void hiddenBannerAd() {
        FrameLayout container = bannerContainer.get();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static int getBannerAdWidth() {
        return dpToPx(320);
    }

    public static int getBannerAdHeight() {
        return dpToPx(50);
    }

    private static int dpToPx(int dp) {
        // Converts using the display density and truncates the result; for example, 50 dp at
        // density 2.625 gives 131.25, which becomes 131 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, GlobalStore.getContext().getResources().getDisplayMetrics());
    }
}
