/*
 * Abstract base that binds one ad item to its loader manager, the manager's shared ad context and
 * that item's stats record. Subclasses drive loading through the abstract callbacks. Validity
 * compares config ids between item and stats. Reporting runs only once no entry is still loading.
 */
package ads.loader;

import android.text.TextUtils;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;
import app.stats2.AdCacheReporter;
import ads.core.AdContext;
import ads.core.AdResult;
import ads.layer.AdItem;
import app.ads.item.ItemStatsCache;

public abstract class CombinedLoader {
    private static final String TAG = "AD.Loader.Combined";
    public AdItem item;
    public AdContext cache;
    public AdLoaderManager loader;
    public ItemStatsCache stats;
    public boolean loaded = false;

    public CombinedLoader(AdLoaderManager loader, AdItem item) {
        this.loader = loader;
        this.item = item;
        this.cache = loader.getAdContext();
        // Stats are looked up by item id.
        stats = cache.getStatsRegistry().getItemStats(item.id);
    }

    public abstract void startLoading();

    public abstract void onDataReceived(AdResult result);

    public abstract void onFailed(String layerId, String adId, AdError2 error);

    public abstract void onItemReady(AdItem item);

    public boolean containsItem(String layerId, String adId) {
        return stats.findItem(layerId, adId) != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isValid() {
        // Refresh the stats if they hold no items yet
        if (stats.items.isEmpty()) {
            // Fetches a fresh record from the registry.
            stats = cache.getStatsRegistry().getItemStats(item.id);
        }
        // Valid when the item has no config id, or ids match ignoring case, so item "A" against
        // stats "a" passes.
        return TextUtils.isEmpty(item.getConfigId()) || item.getConfigId().equalsIgnoreCase(stats.getConfigId());
    }

    /**
     * Runs once a pass finds the layer done.
     */
    public void onLoadCompleted() {
        reportStats();
    }

    public void reportStats() {
        Logger.d(TAG, item.id + "#tryToStatsForAllUsedItem hasLoadingItem = " + stats.hasLoadingItem());
        // Skips reporting while any entry is loading.
        if (stats.hasLoadingItem()) {
            return;
        }
        // The manager is told only when the reporter returns true.
        if (AdCacheReporter.statsUsedItems(item, stats)) {
            loader.onItemsReported(item.id);
        }
    }

    public AdItem getItem() {
        return item;
    }
}
