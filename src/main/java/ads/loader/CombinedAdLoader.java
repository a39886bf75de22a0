/*
 * Drives the loading of one layer. It builds an AdLoadScheduler over the layer's items, starts the
 * sub-loads the scheduler plans, and feeds each result or failure back to the scheduler before
 * planning again. Every pass goes through startLoading, which first asks checkIsCompleted whether
 * the layer is done; when it is, results are wrapped with layer data and reported to the
 * AdLoaderManager, guarded by loaded. A Handler re-enters startLoading after delays and fires a
 * one-time anchor timeout that resets the scheduler, and an anchor's reported bid can reorder the
 * items.
 */
package ads.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdSession;
import ads.core.LayerConfigManager;
import ads.layer.AdItem;
import ads.layer.AdLoadScheduler;
import ads.layer.ExtraAdItem;
import ads.layer.LayerItem;
import ads.layer.LoadStatus;
import ads.layer.LoadStep;
import ads.manager.AdCacheManager;
import app.stats2.AdCacheReporter;
import ads.util.AdStyleUtil;

import java.util.ArrayList;
import java.util.List;

public class CombinedAdLoader extends CombinedLoader {
    /**
     * Messages 0 and 1 both re-run startLoading (0 is queued as a status recheck, 1 as a planned
     * load delay); message 2 runs the anchor timeout and then returns.
     */
    public class LoadHandler extends Handler {
        public LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    startLoading();
                    break;
                case 2:
                    updateAnchor();
                default:
                    return;
            }
        }
    }

    /**
     * Zero until the first non-BACKLOAD pass; it is the reference time handed to
     * scheduler.getLoadPlan and, once set, keeps initAnchorTask from arming.
     */
    public long startTime = 0;
    public AdLoadScheduler scheduler;
    public boolean hasResetLcStatus = false;
    public boolean anchorInitialized = false; // 是否初始定位点任务
    public boolean anchorUpdated = false; // 是否更新定位点
    public boolean anchorTimedOut = false; // 是否超时定位点超时
    /**
     * Set when an anchor item succeeds or fails; 0 means no anchor result yet, reported as "-1" in
     * remain_anchor_duration.
     */
    public long anchorTime = 0;
    public LoadHandler handler;

    public CombinedAdLoader(AdLoaderManager loader, AdItem item) {
        super(loader, item);
        // The mode label is chosen once from stats and copied into every request started and every
        // result received here.
        this.item.put("load_mode", stats.isAdvanceMode() ? "level_advance" : "level_backup");
        // The handler must exist before any pass, because startLoading and checkIsCompleted post
        // and remove its messages.
        initHandler();
        createScheduler(true);
    }

    @Override
    public void onItemReady(AdItem item) {
        // Only a step with a higher order takes over; e.g. an item at order 2 arriving while this
        // layer is at order 2 changes nothing.
        if (item.getLoadStep().getOrder() <= this.item.getLoadStep().getOrder()) {
            return;
        }

        Logger.debugFormat("AD.Loader.Combined.Advanced", "[%s] LoadStep Change form [%s] to [%s]",
            item.getLayerId(), this.item.getLoadStepName(), item.getLoadStepName());
        this.item.reset();
        loader.switchLayer(item.getLayerId());
        startLoading();
    }

    @Override
    public void startLoading() {
        initAnchorTask();

        // 首次创建加载任务
        if (startTime == 0 && this.item.getLoadStep() != LoadStep.BACKLOAD) {
            // BACKLOAD passes leave the clock unset, so a later non-BACKLOAD pass still starts it.
            startTime = System.currentTimeMillis();
        }


        // 检查状态
        if (checkIsCompleted()) {
            Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " startScheduleLoad  isCompleted");
            onLoadCompleted();
            return;
        }



        // The plan pairs the items to start now with a delay in ms; a non-zero delay queues
        // message 1 for another pass while this pass still starts its items.
        Pair<List<LayerItem>, Long> loadItems = scheduler.getLoadPlan(this.item.getLoadStep(), startTime);

        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " #startScheduleLoad  duration : " + loadItems.second + " items.size = " + loadItems.first.size() + " items = " + loadItems.first);

        // 加载延迟
        if (loadItems.second != 0) {
            handler.sendEmptyMessageDelayed(1, loadItems.second);
        }

        for (LayerItem item : loadItems.first) {
            if (loaded) {
                return; // checkIsCompleted 已经回调了，无需再加载
            }

            startLoadSub(item);
        }
    }

    public final void initAnchorTask() {
        // Arms the anchor timeout only on the first pass: before startTime is set, before any
        // status reset, and once; a config timeout of -1 disables it.
        if (!hasResetLcStatus && startTime == 0 && !anchorInitialized) {
            anchorInitialized = true;
            long timeout = LayerConfigManager.getInstance().getTimeout(this.item.getLayerId());
            Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " doInitAnchorTask layerAdInfo.mLayerId : " + this.item.getLayerId() + " timeout : " + timeout);
            if (timeout != -1) {
                handler.sendEmptyMessageDelayed(2, timeout);
            }
        }
    }

    public final void updateAnchor() {
        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " CombinedLoader.onUpdateAnchor() layerId :  " + this.item.getLayerId() + "; loaded = " + loaded
            + "; mHasResetLCStatus = " + hasResetLcStatus + "; mHasUpdateAnchor = " + anchorUpdated);
        /** 如果之前没有更新anchor，则更新anchor,并且load到completed状态*/
        if (!loaded && !hasResetLcStatus && !anchorUpdated) {
            // 第一次超时更新anchor，重置调度器
            anchorTimedOut = true;
            // anchorUpdated makes this branch run at most once; anchorTimedOut is later copied
            // into every wrapped result as anchor_tmt.
            anchorUpdated = true;
            if (this.item != null) {
                this.item.put("anchor_tmt", true);
            }
            scheduler.reset();
            startLoading();
        }
    }

    /**
     * Returns true once the layer is done. It also returns true for status code 3, but without
     * setting loaded, so a later pass can still finish the layer.
     */
    public final boolean checkIsCompleted() {
        if (loaded) {
            return true;
        }

        List<AdResult> items = new ArrayList<>();
        // Both pending message kinds are cleared on every check, so a queued recheck or delayed
        // pass is replaced by what this check and the following plan decide.
        handler.removeMessages(0); // 清理超时
        handler.removeMessages(1); // 清理延时
        AdSession session = cache.getSession();
        // 检查该layer完成状态
        LoadStatus loadStatus = scheduler.checkStatus(session, this.item.getLoadStep(), this.item.getStartTime(), this.item.getTimeoutMs(), items);

        Logger.info("AD.Loader.Combined.Advanced", this.item.getLayerId() + " checkIsCompleted: loadStatus.mLoadStatus = " + loadStatus.code + "; hasLoadingItem = " + stats.hasLoadingItem());
        if (loadStatus.code == 2) { // 已完成
            // loaded is set before notifying, so every later call returns at the top instead of
            // reporting the layer again.
            loaded = true;

            long duration = System.currentTimeMillis() - this.item.getLong("st_layer", 0);
            this.item.put("remain_anchor_duration", anchorTime == 0 ? "-1" : String.valueOf((System.currentTimeMillis() - anchorTime)));
            loader.onLayerFinished(this.item.getLayerId(), stats.hasLoadingItem());

            if (!items.isEmpty()) {
                // Only the first result is logged, but all results are wrapped and passed on, and
                // the report uses the first wrapped one.
                AdResult item = items.get(0);
                Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " onAdLoaded() " + item.getLayerId() + "_" + item.getAdId() + ", duration: " + duration);
                List<AdResult> ads = wrapItems(items);
                loader.notifyLoaded(this.item, ads);
                if (!ads.isEmpty()) {
                    AdCacheReporter.report(this.item, stats, 1, ads.get(0), null);
                }
            } else {
                Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " onAdError() , duration: " + duration);
                // A finished status with no results means the whole layer failed, reported with
                // code 1 and a report status of 0.
                loader.notifyFailed(this.item, new AdError2(1, "All layer load failed"));
                AdCacheReporter.report(this.item, stats, 0, null, null);
            }
        } else if(loadStatus.code == 1) { // 延时后再检查
            // With a delay of zero or less nothing is queued, and the next pass waits for a load
            // callback to call startLoading.
            if(loadStatus.delay > 0) {
                handler.sendEmptyMessageDelayed(0, loadStatus.delay);
            }
        } else if(loadStatus.code == 3) {
            Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " checkIsCompleted : COMPLETED_TEMP_HAS_ANCHOR");
            return true;
        }


        return loaded;
    }

    public final void initHandler() {
        // Messages run on the manager's thread while it is alive, otherwise on the main looper.
        handler = new LoadHandler(loader.getThread() != null && loader.getThread().isAlive() ? loader.getThread().getLooper() : Looper.getMainLooper());
    }

    @Override
    public void onDataReceived(AdResult ad) {
        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " CombinedLoader.onAdLoaded(): " + ad.getLayerId() + ", " + ad.getAdId());

        // Results for items the stats do not know are dropped without telling the scheduler or
        // starting a pass.
        LayerItem item = stats.findItem(ad.getLayerId(), ad.getAdId());
        if (item == null) {
            return;
        }

        // The configured bid is the default; for an anchor it is replaced by the bid in the
        // result's "bid" extra, which then drives the re-sort.
        String bidStr = String.valueOf(item.getBid());

        if (item.isAnchor()) {
            // 记录下来定位点的bid，用于后续排序，并从item所在的分组排序
            bidStr = ad.getExtra("bid");
            anchorTime = System.currentTimeMillis();
            sortItemsByBid(item, bidStr);

            this.item.put("anchor_duration", String.valueOf(anchorTime - this.item.getLong("st_layer", 0)));
            this.item.put("asn", String.valueOf(item.getOrder()));
        }

        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " CombinedLoader.onAdLoaded(): " + ad.getLayerId() + ", " + ad.getAdId()
            + ", " + (this.item.getTimeoutMs() + item.getRemainTime() - System.currentTimeMillis()) + "  bid : " + bidStr);
        ad.putExtra("ad_style", AdStyleUtil.getStyleName(item.getId(), ad.getLayerId()));
        ad.putExtra("ad_type", item.getAdType());
        ad.putExtra("load_portal", item.getStringExtra("load_portal"));
        ad.putExtra("feed_type", item.getId());
        ad.putExtra("pic_strict", item.isPicStrict());
        ad.putExtra("isort", String.valueOf(item.getOrder()));
        ad.putExtra("has_border", stats.getBorder() == 1);
        ad.putExtra("bid", bidStr);
        ad.putExtra("load_mode", this.item.getString("load_mode"));

        // The result is recorded in the scheduler first, so the following pass can see it when
        // checking completion or planning more items.
        scheduler.onAdLoaded(cache.getSession(), item, ad);

        startLoading();
    }

    @Override
    public void onFailed(String layerId, String adId, AdError2 adError2) {
        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " CombinedLoader.onAdError(): " + layerId + ", " + adId);
        LayerItem item = stats.findItem(layerId, adId);
        if (item == null) {
            return;
        }

        // A failing anchor also stamps anchorTime and asn, but leaves bids and order unchanged.
        if (item.isAnchor()) {
            anchorTime = System.currentTimeMillis();
            this.item.put("anchor_duration", String.valueOf((System.currentTimeMillis() - this.item.getLong("st_layer", 0))));
            this.item.put("asn", String.valueOf(item.getOrder()));
        }

        scheduler.onError(item, adError2.getCode());

        startLoading();
    }

    public final void createScheduler(final boolean sort) {
        List<LayerItem> items = new ArrayList<>();
        // Items whose id cannot be parsed get no request and are left out of the scheduler; when
        // several anchors exist, the last one sets asn.
        for (LayerItem item : stats.getLayerItems()) {
            // Items keep their built AdRequest2 in "ad_info", so a later call reuses it instead of
            // parsing the id again.
            AdRequest2 adInfo = (AdRequest2) item.getExtra("ad_info");
            if (adInfo == null) {
                adInfo = createLayerAdInfo(item.getId());
            }

            if (adInfo != null) {
                adInfo.put("plat", item.getPlat());
                adInfo.put("ad_type", item.getAdType());
                adInfo.put("load_portal", item.getStringExtra("load_portal"));
                item.putExtra("ad_info", adInfo);

                items.add(item);

                if (item.isAnchor()) {
                    this.item.put("asn", String.valueOf(item.getOrder()));
                }
            }
        }

        scheduler = new AdLoadScheduler(items, sort);
        scheduler.setAdvanceMode(stats.isAdvanceMode());
        scheduler.setPriorLoad(stats.isPriorLoad());
        scheduler.setLayerId(this.item.getLayerId());
    }

    public final void startLoadSub(LayerItem item) {
        AdRequest2 adInfo = (AdRequest2) item.getExtra("ad_info");

        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId()+" #doStartLoadSub: Load ad timestamp = " + System.currentTimeMillis()+" mId = "+item.getId() + " mLoadStep = "+  this.item.getLoadStep() +" getDelayLoadForPriorLoad = "+item.getDelayLoad(true));
        // Without a stored request the item is failed in the scheduler with code 1 and nothing is
        // loaded.
        if (adInfo == null) {

            scheduler.onError(item, 1);
            Logger.debug("AD.Loader.Combined.Advanced", "doStartLoadSub(): Load ad " + item.getId() + " failed as create AdInfo");
            return;
        }

        // 设置config中的order
        adInfo.setOrder(item.getOrder());
        // 设置是否是首层加载
        adInfo.setStartLoad(this.item.getLoadStep() == LoadStep.STARTLOAD);
        // The request stored on the item is updated on every start, so these fields follow the
        // current parent, layer and step.
        adInfo.setParent(this.item);
        adInfo.setLayerId(this.item.getLayerId());
        adInfo.setSessionId(this.item.getString("sid"));

        if (item.isPicStrict()) {
            adInfo.put("pic_strict", true);
        }
        adInfo.put("load_mode", this.item.getString("load_mode"));

        // The cache entry is attached to the item in the scheduler before the load is started.
        scheduler.attach(item, AdCacheManager.obtain(adInfo));
        AdCacheManager.startLoad(adInfo, loader.getLoadListener());
    }

    /** 根据广告id创建AdInfo */
    public final AdRequest2 createLayerAdInfo(String layerId) {
        Pair<String, String> type = AdStyleUtil.parse(layerId);
        // Ids that AdStyleUtil.parse cannot read give null, and createScheduler then drops the
        // item.
        if (type == null) {
            Logger.debug("AD.Loader.Combined.Advanced", "createLayerAdInfo(): Invalid layer ad id = " + layerId);
            return null;
        }
        String source = type.first;
        // The request gets the parsed source, the style id resolved from both parts, the second
        // part and the fixed value 10.
        return new AdRequest2(source, AdStyleUtil.getStyleId(type.second, source), type.second, 10);
    }

    /** 按照定位点bid从item所在的分组排序 */
    public final void sortItemsByBid(LayerItem item, String bid) {
        int newBid = item.getBid();
        try {
            // A non-numeric reported bid leaves newBid at the configured bid, so it falls into the
            // unchanged case below.
            newBid = Integer.parseInt(bid);
        } catch (Exception e) {
            // ignored
        }

        Logger.debug("AD.Loader.Combined.Advanced", this.item.getLayerId() + " LayerInfo.sortItems after onAdLoaded item.mBid = " + item.getBid() + "; newBid = " + newBid);
        // E.g. configured bid 50 and reported "80": 80 is stored, stats re-sorted and the
        // scheduler sorted from them; a reported "-5" or "50" only sorts the scheduler if it
        // requires it.
        if (newBid < 0 || item.getBid() == newBid) {
            if (scheduler.isSortRequired()) {
                scheduler.sort(stats.getLayerItems()); // 对后续进来的items排序
            }
            return;
        }

        // The stats are sorted first, because the scheduler sorts from stats.getLayerItems().
        item.putBid(newBid);
        stats.sortItems();  // 重新排序
        scheduler.sort(stats.getLayerItems()); // 对后续进来的items排序
    }

    /** 对缓存的广告添加layer相关信息 */
    public final List<AdResult> wrapItems(List<AdResult> items) {
        List<AdResult> ads = new ArrayList<>();
        for (AdResult item : items) {
            // Each result is wrapped under this layer's prefix and ad id, carrying the layer's
            // request id, step name, start time and anchor timeout flag.
            ExtraAdItem ad = new ExtraAdItem(this.item.getPrefix(), this.item.getAdId(), item);
            ad.put("rid", this.item.getRequestId());
            ad.put("adr", this.item.getLoadStepName());
            ad.put("p2s", "" + this.item.getStartTime());
            ad.put("anchor_tmt", anchorTimedOut);
            ad.setRequest(this.item);

            if (item.getExtraData() != null) {
                ad.setExtraData(item.getExtraData());
            }

            ads.add(ad);
        }
        return ads;
    }
}
