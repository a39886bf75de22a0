/*
 * Keeps one process-wide manager, made on first getInstance, whose HandlerThread runs every step
 * that touches the loader, listener and pending-item maps: load requests and the network results
 * that loadListener receives. A load either joins the layer's running CombinedAdLoader or puts a
 * new one in its slot. Results go to whichever loader is now mapped to their layer, so a replaced
 * or finished loader hears nothing more. Each loader is given this manager, and notifyLoaded and
 * notifyFailed hand a layer's result to every listener gathered for it since its last notify.
 */
package ads.loader;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import adsdk.core.base.AdWrapperLoadListener;
import ads.core.AdContext;
import ads.core.AdResult;
import ads.layer.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one CombinedAdLoader per layer being loaded, all on one thread, hands the network
 * loaders' results to them, and the layers' results to the listeners of their loads. A load of a
 * layer that is loading already, under the same layer config, joins the running load.
 */
public class AdLoaderManager {
    private static final String TAG = "AD.LoaderManager";
    private static AdLoaderManager instance;

    private final AdContext adContext = new AdContext();
    private final HandlerThread thread;
    private final Handler handler;
    /**
     * Keyed by layer id, so there is at most one loader per layer; a new load under another config
     * overwrites the entry.
     */
    private final Map<String, CombinedAdLoader> loaders = new HashMap<>();
    /**
     * Listeners of a layer not yet notified; a notify removes the whole list, so each listener
     * hears at most one result.
     */
    private final Map<String, List<AdWrapperLoadListener>> listeners = new HashMap<>();
    /**
     * Holds a joining item only while onItemReady runs, which is the only time switchLayer can
     * find it.
     */
    private final Map<String, AdItem> pendingItems = new HashMap<>();

    private final AdWrapperLoadListener loadListener = new AdWrapperLoadListener() {
        @Override
        public void onAdLoaded(String adGroupId, final List<AdResult> adWrappers) {
            // Posting moves the results onto the manager's thread, the same one that changes the
            // loaders map.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdResult ad : adWrappers) {
                        // Each result is routed by its own layer id, so one batch may feed several
                        // loaders; results of a layer with no loader are dropped.
                        CombinedAdLoader loader = loaders.get(ad.getLayerId());
                        if (loader != null) {
                            loader.onDataReceived(ad);
                        }
                    }
                }
            });
        }

        @Override
        public void onAdError(final String adGroupId, final String adUnitId, String errRequestId, final AdError2 exception) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Errors are routed by adGroupId, taken as the layer id.
                    CombinedAdLoader loader = loaders.get(adGroupId);
                    if (loader != null) {
                        loader.onFailed(adGroupId, adUnitId, exception);
                    }
                }
            });
        }
    };

    private AdLoaderManager() {
        // The thread must be started before getLooper, which waits for the thread's looper to
        // exist.
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized AdLoaderManager getInstance() {
        if (instance == null) {
            instance = new AdLoaderManager();
        }
        return instance;
    }

    public AdContext getAdContext() {
        return adContext;
    }

    public HandlerThread getThread() {
        return thread;
    }

    /**
     * Where the network loaders report each request's result.
     */
    public AdWrapperLoadListener getLoadListener() {
        return loadListener;
    }

    public void load(final AdItem item, final AdWrapperLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String layerId = item.getLayerId();
                // A null listener still starts or joins the load; it just gets nothing back.
                if (listener != null) {
                    List<AdWrapperLoadListener> list = listeners.get(layerId);
                    if (list == null) {
                        list = new ArrayList<>();
                        listeners.put(layerId, list);
                    }
                    list.add(listener);
                }
                CombinedAdLoader running = loaders.get(layerId);
                // Joining needs a valid running loader and an equal config id, and two null ids
                // count as equal. Otherwise a fresh loader takes the slot, as after a config
                // change from id A to B.
                if (running != null && running.isValid() && TextUtils.equals(running.item.getConfigId(), item.getConfigId())) {
                    // Exposes the new item to switchLayer for the length of onItemReady, then
                    // withdraws it.
                    pendingItems.put(layerId, item);
                    running.onItemReady(item);
                    pendingItems.remove(layerId);
                    return;
                }
                CombinedAdLoader loader = new CombinedAdLoader(AdLoaderManager.this, item);
                loaders.put(layerId, loader);
                loader.startLoading();
            }
        });
    }

    /**
     * The running load of the layer goes on as the load that joined it.
     */
    public void switchLayer(String layerId) {
        CombinedAdLoader loader = loaders.get(layerId);
        AdItem item = pendingItems.get(layerId);
        if (loader != null && item != null) {
            loader.item = item;
        }
    }

    public void onLayerFinished(String layerId, boolean hasLoadingItem) {
        Logger.debug(TAG, layerId + "#onLayerFinished hasLoadingItem = " + hasLoadingItem);
        // Listeners stay registered, so the layer's next notify still reaches them.
        loaders.remove(layerId);
    }

    public void notifyLoaded(AdItem item, List<AdResult> ads) {
        // The list is removed first, so listeners added afterwards wait for the layer's next
        // result.
        List<AdWrapperLoadListener> list = listeners.remove(item.getLayerId());
        for (int i = 0; list != null && i < list.size(); i++) {
            // Each listener gets its own copy of the ads, so one that changes its list leaves the
            // others' lists untouched.
            list.get(i).onAdLoaded(item.getLayerId(), new ArrayList<>(ads));
        }
    }

    public void notifyFailed(AdItem item, AdError2 error) {
        List<AdWrapperLoadListener> list = listeners.remove(item.getLayerId());
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).onAdError(item.getLayerId(), item.unitId, item.getRequestId(), error);
        }
    }

    public void onItemsReported(String layerId) {
        Logger.debug(TAG, layerId + "#onItemsReported");
    }
}
