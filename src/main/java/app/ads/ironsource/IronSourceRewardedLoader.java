package app.ads.ironsource;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.RewardedShowableAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads rewarded ads only for the source key "ironsourcerwd". The single request field holds the most
 * recent request.
 */
public class IronSourceRewardedLoader extends AbstractIronSourceLoader {
    public AdRequest2 request;
    public RewardedAd ad;
    public ISDemandOnlyRewardedVideoListener listener;
    // the SDK listener is registered only once per process
    public static AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Collects every placement this instance has loaded. Entries are never removed.
     */
    public Set<String> requestedIds = new HashSet<>();

    public IronSourceRewardedLoader(AdContext sc) {
        super(sc);
        sourceId = "ironsourcerwd";
        networkUnifiedId = "ironsourcerwd";
        priority = 1;
    }

    @Override
    public int validate(AdRequest2 request) {
        // This is an exact match on "ironsourcerwd". A null request or an empty key also gets
        // 9003.
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.equals("ironsourcerwd")) {
            return 9003;
        }

        // doStartLoad repeats this check and reports 1001 through notifyAdError instead of returning
        // it.
        if (isBlocked(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        Logger.debug("AD.Loader.ISRwd", "doStartLoad:" + request.placementId);
        if (isBlocked(request)) {
            notifyAdError(request, new AdError2(1001));
        } else {
            IronSourceHelper.initializeIronSource();
            // If an ad of any placement requested earlier is still ready, the request fails with
            // 9018 and no new load starts. An empty set goes straight to loadAd.
            for (String id : requestedIds) {
                if (IronSource.isISDemandOnlyRewardedVideoAvailable(id)) {
                    Logger.debug("AD.Loader.ISRwd", request.placementId + "#doStartLoad: Return with cache " + id);
                    notifyAdError(request, new AdError2(9018));
                    return;
                }
            }
            loadAd(request);
        }
    }

    public final void loadAd(final AdRequest2 request) {
        // This overwrites the earlier request. The listener callbacks report against the waiting
        // request of the id they receive.
        this.request = request;
        requestedIds.add(request.placementId);
        Logger.debug("AD.Loader.ISRwd", "doStartLoad() requestedIdList = " + requestedIds);
        request.put("st", System.currentTimeMillis());
        Logger.debug("AD.Loader.ISRwd", "doStartLoad() " + request.placementId);
        Log.d("AD.Loader.ISRwd", "#load placementId = " + request.placementId);
        // The listener is registered before the load call, so it exists before that load's
        // callbacks arrive.
        registerListener();
        IronSource.loadISDemandOnlyRewardedVideo(request.placementId);
    }

    public final void registerListener() {
        // The flag is static and never set back to false, so only the first call in the process
        // builds a listener.
        if (!loading.compareAndSet(false, true))
            return;

        listener = new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String id) {
                Logger.debug("AD.Loader.ISRwd", "#onRewardedVideoAdLoadSuccess: " + id);
                // Callbacks of a placement with no waiting request are logged and dropped.
                AdRequest2 request = requestOf(id);
                if (null == request) {
                    return;
                }
                long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
                Logger.debug("AD.Loader.ISRwd", "onAdLoaded() " + request.placementId + ", duration: " + loadDuration);
                List<AdResult> results = new ArrayList<>();
                ad = new RewardedAd(request.placementId);
                // 1L * 60 * 60 * 1000 = 3,600,000 ms, one hour.
                results.add(new AdResult(request, 1L * 60 * 60 * 1000, ad,
                        getAdExtras(ad.getAd())));
                notifyLoaded(request, results);
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String id, IronSourceError ironSourceError) {
                Logger.debug("AD.Loader.ISRwd", "#onRewardedVideoAdLoadFailed: " + id + "; ironSourceError = " + ironSourceError);
                AdRequest2 request = requestOf(id);
                if (null == request) {
                    return;
                }
                long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
                AdError2 ae = IronSourceHelper.parseISError(ironSourceError);
                Logger.debug("AD.Loader.ISRwd", "onError() " + request.placementId + " error: " + ae.getMessage() + ", duration: " + loadDuration);
                notifyAdError(request, ae);
            }

            @Override
            public void onRewardedVideoAdOpened(String id) {
                Logger.debug("AD.Loader.ISRwd", "#onRewardedVideoAdOpened: " + id);
                notifyAdImpression(id);
            }

            @Override
            public void onRewardedVideoAdShowFailed(String id, IronSourceError ironSourceError) {
                // A show failure is only logged. No error or event is passed on.
                Logger.debugFormat("AD.Loader.ISRwd", "#onRewardedVideoAdShowFailed: %s %s", new Object[]{id, ironSourceError});
            }

            @Override
            public void onRewardedVideoAdClosed(String id) {
                Logger.debug("AD.Loader.ISRwd", "#onRewardedVideoAdClosed: " + id);
                // Event 2 is sent on close with no properties.
                notifyEvent(2, id, null);
            }

            @Override
            public void onRewardedVideoAdClicked(String id) {
                Logger.debugFormat("AD.Loader.ISRwd", "#onRewardedVideoAdClicked: %s", new Object[]{id});
                notifyClicked(id);
            }

            @Override
            public void onRewardedVideoAdRewarded(String id) {
                Logger.debugFormat("AD.Loader.ISRwd", "onRewardedVideoAdRewarded: %s", new Object[]{id});
                // Event 4 carries the callback's id under the key "placement". The stored
                // request's placementId is not used here.
                Map<String, String> props = new HashMap<>();
                props.put("placement", id);
                notifyEvent(4, id, props);
            }
        };
        IronSource.setISDemandOnlyRewardedVideoListener(listener);
    }

    public static class RewardedAd implements RewardedShowableAd {
        public String placementId;
        public boolean shown;

        public RewardedAd(String id) {
            placementId = id;
        }

        @Override
        public Object getAd() {
            return placementId;
        }

        @Override
        public void show() {
            // If the ad was already shown or the SDK has it no longer ready, only a warning is logged.
            if (!isReady()) {
                Logger.warn("AD.Loader.ISRwd", "#show isCalled but it's not valid");
                return;
            }
            IronSource.showISDemandOnlyRewardedVideo(placementId);
            // This is set only after the SDK's show call, so a second show() returns early.
            shown = true;
        }

        @Override
        public boolean isReady() {
            // shown is checked first, so once shown, the SDK is no longer consulted.
            return !shown && IronSource.isISDemandOnlyRewardedVideoAvailable(placementId);
        }
    }
}
