package ads.layer;

import android.util.Pair;

import ads.core.AdResult;
import ads.core.AdSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The waterfall of one layer load. Its items are tried in order, one at a time, the next once
 * the one before has failed; in advance mode all of them at once. The layer is done with the
 * first loaded ad, when every item has failed, or when its time is up.
 */
public class AdLoadScheduler {
    private final List<LayerItem> items;
    private final boolean sortRequired;
    private final Map<LayerItem, Integer> states = new HashMap<>();
    private final Map<LayerItem, AdResult> results = new HashMap<>();
    private boolean advanceMode;
    private boolean priorLoad;
    private String layerId;

    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    private static final int FAILED = 3;

    public AdLoadScheduler(List<LayerItem> items, boolean sort) {
        this.items = new ArrayList<>(items);
        this.sortRequired = sort;
    }

    public synchronized Pair<List<LayerItem>, Long> getLoadPlan(LoadStep step, long startTime) {
        List<LayerItem> plan = new ArrayList<>();
        for (LayerItem item : items) {
            int state = getState(item);
            if (state == LOADING && !advanceMode) {
                break;
            }
            if (state == IDLE) {
                plan.add(item);
                if (!advanceMode) {
                    break;
                }
            }
        }
        return new Pair<>(plan, 0L);
    }

    public synchronized LoadStatus checkStatus(AdSession session, LoadStep step, long startTime, long timeoutMs, List<AdResult> out) {
        boolean loading = false;
        boolean idle = false;
        for (LayerItem item : items) {
            int state = getState(item);
            if (state == LOADED) {
                out.add(results.get(item));
            }
            loading |= state == LOADING;
            idle |= state == IDLE;
        }
        if (!out.isEmpty() || (!loading && !idle)) {
            return new LoadStatus(2, 0);
        }
        if (timeoutMs > 0 && loading) {
            long left = startTime + timeoutMs - System.currentTimeMillis();
            return left > 0 ? new LoadStatus(1, left) : new LoadStatus(2, 0);
        }
        return new LoadStatus(0, 0);
    }

    public synchronized void onAdLoaded(AdSession session, LayerItem item, AdResult ad) {
        item.loading = false;
        states.put(item, LOADED);
        results.put(item, ad);
    }

    public synchronized void onError(LayerItem item, int code) {
        item.loading = false;
        states.put(item, FAILED);
    }

    /**
     * Marks the item as loading; the loader that takes its request is not used here.
     */
    public synchronized void attach(LayerItem item, Object loader) {
        item.loading = true;
        item.loadStartTime = System.currentTimeMillis();
        states.put(item, LOADING);
    }

    /**
     * Every item that has not loaded may be tried again.
     */
    public synchronized void reset() {
        for (LayerItem item : items) {
            if (getState(item) != LOADED) {
                states.remove(item);
            }
        }
    }

    public boolean isSortRequired() {
        return sortRequired;
    }

    /**
     * Takes the order of the given items.
     */
    public synchronized void sort(final List<LayerItem> sorted) {
        Collections.sort(items, (a, b) -> sorted.indexOf(a) - sorted.indexOf(b));
    }

    public void setAdvanceMode(boolean advanceMode) {
        this.advanceMode = advanceMode;
    }

    public void setPriorLoad(boolean priorLoad) {
        this.priorLoad = priorLoad;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    private int getState(LayerItem item) {
        Integer state = states.get(item);
        return state == null ? IDLE : state;
    }
}
