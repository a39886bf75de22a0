package app.ads.ironsource;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdShowable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads interstitials only for the source key "ironsourceitl". The single request field holds the most
 * recent request.
 */
public class IronSourceInterstitialLoader extends AbstractIronSourceLoader {
    public AdRequest2 request;
    public InterstitialAd2 ad;
    public ISDemandOnlyInterstitialListener listener;
    // the SDK listener is registered only once per process
    public static AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Collects every placement this instance has loaded. Entries are never removed.
     */
    public Set<String> requestedIds = new HashSet<>();

    public IronSourceInterstitialLoader(AdContext sc) {
        super(sc);
        sourceId = "ironsourceitl";
        networkUnifiedId = "ironsourceitl";
        priority = 1;
    }

    @Override
    public int validate(AdRequest2 request) {
        // This is an exact match, unlike the banner loader's prefix check.
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.equals("ironsourceitl")) {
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
        Logger.debug("AD.Loader.ISItl", "doStartLoad:" + request.placementId);
        if (isBlocked(request)) {
            notifyAdError(request, new AdError2(1001));
        } else {
            IronSourceHelper.initializeIronSource();
            // If an ad of any placement requested earlier is still ready, the request fails with
            // 9018 and no new load starts. An empty set goes straight to loadAd.
            for (String id : requestedIds) {
                if (IronSource.isISDemandOnlyInterstitialReady(id)) {
                    Logger.debug("AD.Loader.ISItl", request.placementId + "#doStartLoad: Return with cache " + id);
                    notifyAdError(request, new AdError2(9018));
                    return;
                }
            }
            loadAd(request);
        }
    }

    public final void loadAd(final AdRequest2 request) {
        // This overwrites the earlier request. The listener callbacks report against the waiting
        // request of the placementId they receive.
        this.request = request;
        requestedIds.add(request.placementId);
        Logger.debug("AD.Loader.ISItl", "doStartLoad() requestedIdList = " + requestedIds);
        request.put("st", System.currentTimeMillis());
        Logger.debug("AD.Loader.ISItl", "doStartLoad() " + request.placementId);
        Log.d("AD.Loader.ISItl", "#load placementId = " + request.placementId);
        // The listener is registered before the load call, so it exists before that load's
        // callbacks arrive.
        registerListener();
        IronSource.loadISDemandOnlyInterstitial(request.placementId);
    }

    public final void registerListener() {
        // The flag is static and never set back to false, so only the first call in the process
        // builds a listener.
        if (!loading.compareAndSet(false, true))
            return;

        listener = new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdReady(String placementId) {
                Logger.debug("AD.Loader.ISItl", "onInterstitialAdReady: " + placementId);
                // Callbacks of a placement with no waiting request are logged and dropped.
                AdRequest2 request = requestOf(placementId);
                if (null == request) {
                    return;
                }
                long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
                Logger.debug("AD.Loader.ISItl", "onAdLoaded() " + request.placementId + ", duration: " + loadDuration);
                List<AdResult> results = new ArrayList<>();
                ad = new InterstitialAd2(request.placementId);
                // 1L * 60 * 60 * 1000 = 3,600,000 ms, one hour.
                results.add(new AdResult(request, 1L * 60 * 60 * 1000, ad,
                        getAdExtras(ad.getAd())));
                notifyLoaded(request, results);
            }

            @Override
            public void onInterstitialAdLoadFailed(String placementId, IronSourceError ironSourceError) {
                Logger.debug("AD.Loader.ISItl", "onInterstitialAdLoadFailed: " + placementId + "; ironSourceError = " + ironSourceError);
                AdRequest2 request = requestOf(placementId);
                if (null == request) {
                    return;
                }
                long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
                AdError2 ae = IronSourceHelper.parseISError(ironSourceError);
                Logger.debug("AD.Loader.ISItl", "onError() " + request.placementId + " error: " + ae.getMessage() + ", duration: " + loadDuration);
                notifyAdError(request, ae);
            }

            @Override
            public void onInterstitialAdOpened(String placementId) {
                Logger.debug("AD.Loader.ISItl", "onInterstitialAdOpened: " + placementId);
                notifyAdImpression(placementId);
            }

            @Override
            public void onInterstitialAdShowFailed(String placementId, IronSourceError ironSourceError) {
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                Logger.debug("AD.Loader.ISItl", "onInterstitialAdClosed: " + placementId);
                // Event 2 is sent on close with no properties.
                notifyEvent(2, placementId, null);
            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                Logger.debug("AD.Loader.ISItl", "onInterstitialAdClicked: " + placementId);
                notifyClicked(placementId);
            }
        };
        IronSource.setISDemandOnlyInterstitialListener(listener);
    }

    public static class InterstitialAd2 implements AdShowable {
        public String placementId;
        public boolean shown;

        public InterstitialAd2(String id) {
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
                Logger.warn("AD.Loader.ISItl", "#show isCalled but it's not valid");
                return;
            }
            IronSource.showISDemandOnlyInterstitial(placementId);
            // This is set only after the SDK's show call, so a second show() returns early.
            shown = true;
        }

        @Override
        public boolean isReady() {
            // shown is checked first, so once shown, the SDK is no longer consulted.
            return !shown && IronSource.isISDemandOnlyInterstitialReady(placementId);
        }
    }
}
