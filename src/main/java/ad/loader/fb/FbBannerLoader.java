/*
 * Loads Facebook Audience Network banners for requests whose prefix starts with "fbbanner", and
 * runs the SDK work on a HandlerThread that each loader owns. validate screens a request.
 * doStartLoad rechecks the block state and posts the request as a Message. The handler then
 * initializes the SDK once, stamps the start time, builds an AdView sized from the prefix and
 * starts the load. A per-request FbBannerAdListener turns SDK callbacks into notify calls, and an
 * SDK error 1001 blocks the request for later loads.
 */
package ad.loader.fb;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdViewHolder;
import sdk.core.runtime.AdSdkState;

import java.util.ArrayList;
import java.util.List;

public class FbBannerLoader extends FbLoaderBase {
    /**
     * Created together with handlerThread in ensureHandlerThread; doStartLoad posts to it and
     * skips posting while it is null.
     */
    public FbBannerLoadHandler handler;
    public HandlerThread handlerThread;

    /**
     * Wraps the loaded AdView, so the result and the click and impression notifications all carry
     * one holder whose view is that AdView.
     */
    public class FbBannerViewHolder implements AdViewHolder {
        public AdView adView;

        public FbBannerViewHolder(AdView view) {
            this.adView = view;
        }

        @Override
        public View getView() {
            return this.adView;
        }
    }

    /**
     * Each AdView gets its own listener, which keeps the request it was created for, so every
     * callback reports against that request.
     */
    public class FbBannerAdListener implements AdListener {
        public AdView adView;
        public AdRequest2 request;
        /**
         * Stays unset until onAdLoaded; the click and impression callbacks pass whatever it holds
         * when they fire.
         */
        public FbBannerViewHolder viewHolder;

        public FbBannerAdListener(AdView adView, AdRequest2 request) {
            this.adView = adView;
            this.request = request;
        }

        @Override // com.facebook.ads.AdListener
        public void onAdClicked(Ad ad) {
            Logger.d("AD.Loader.FbBanner", "onAdClicked() " + this.request.describe() + " clicked");
            FbBannerLoader.this.notifyClicked(this.viewHolder);
        }

        @Override // com.facebook.ads.AdListener
        public void onAdLoaded(Ad ad) {
            // "st" is stamped in handleMessage just before the AdView is built; without a stamp
            // the default 0 makes this the raw current time.
            long duration = System.currentTimeMillis() - this.request.getLong("st", 0L);
            Logger.d("AD.Loader.FbBanner", "onAdLoaded() " + this.request.placementId + ", duration: " + duration);
            List<AdResult> results = new ArrayList<>();
            this.viewHolder = new FbBannerViewHolder(this.adView);
            // One result per load, built around the new holder; the fixed 3600000 matches the
            // native banner loader's refreshInterval default.
            results.add(new AdResult(this.request, 3600000L, this.viewHolder, FbBannerLoader.this.getAdExtras(this.viewHolder)));
            FbBannerLoader.this.notifyLoaded(this.request, results);
        }

        @Override // com.facebook.ads.AdListener
        public void onLoggingImpression(Ad ad) {
            Logger.d("AD.Loader.FbBanner", "onLoggingImpression() " + this.request.describe() + " show");
            FbBannerLoader.this.notifyAdImpression(this.viewHolder);
        }

        @Override // com.facebook.ads.AdListener
        public void onError(Ad ad, AdError adError) {
            // Known SDK error codes pass through, all others map to 1
            int code = 1;
            // A null adError enters the chain as 1, which matches no listed code and so leaves
            // code at 1.
            int errorCode;
            if (adError == null) {
                errorCode = 1;
            } else {
                errorCode = adError.getErrorCode();
            }
            if (errorCode == 1000) {
                code = 1000;
            } else if (errorCode == 1001) {
                // Only code 1001 also calls block, and it does so before the error is
                // dispatched.
                FbBannerLoader.this.block(this.request);
                code = 1001;
            } else if (errorCode == 2001) {
                code = 2001;
            } else if (errorCode == 2000) {
                code = 2000;
            } else if (errorCode == 1002) {
                code = 1002;
            }
            // For example, SDK code 3001 becomes AdError2(1, SDK message), while a null adError
            // gives AdError2(1) with no message.
            AdError2 adError2 = adError == null ? new AdError2(code) : new AdError2(code, adError.getErrorMessage());
            long duration = System.currentTimeMillis() - this.request.getLong("st", 0L);
            Logger.d("AD.Loader.FbBanner", "onError() " + this.request.placementId + " error: " + adError2.getMessage() + ", duration: " + duration);
            FbBannerLoader.this.notifyAdError(this.request, adError2);
        }
    }

    public class FbBannerLoadHandler extends Handler {
        public FbBannerLoadHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message message) {
            try {
                // A null message or payload is ignored without any notify call.
                if (message != null && message.obj != null) {
                    // The shared flag is flipped by the first loader to get here, so
                    // AudienceNetworkAds.initialize runs once for all the fb loaders, which share
                    // AdSdkState.facebookInitialized.
                    if (!AdSdkState.facebookInitialized.getAndSet(true)) {
                        AudienceNetworkAds.initialize(FbBannerLoader.this.adContext.getContext());
                    }
                    AdRequest2 loadRequest = (AdRequest2) message.obj;
                    // Stamped on the handler thread, so time spent waiting in the queue is not
                    // counted in the listener's durations.
                    loadRequest.put("st", System.currentTimeMillis());
                    Logger.d("AD.Loader.FbBanner", "doStartLoad() " + loadRequest.placementId);
                    // The AdView takes its context from GlobalStore, while initialize above uses
                    // the AdContext's context.
                    AdView view = new AdView(GlobalStore.getContext(), loadRequest.placementId, selectAdSize(loadRequest));
                    // The listener is attached before loadAd so no callback of this load is
                    // missed.
                    view.setAdListener(new FbBannerAdListener(view, loadRequest));
                    view.loadAd();
                    Logger.d("AD.Loader.FbBanner", "doStartLoad ...");
                }
            } catch (Throwable th) {
                Logger.d("AD.Loader.FbBanner", "doStartLoad() error" + th.getMessage());
                // The request is failed only when the payload is an AdRequest2; the error uses
                // code 1 and the Throwable's message.
                if (message != null && message.obj instanceof AdRequest2) {
                    notifyAdError((AdRequest2) message.obj, new AdError2(1, th.getMessage()));
                }
            }
        }
    }

    public FbBannerLoader(AdContext adContext) {
        super(adContext);
        this.sourceId = "fbbanner";
        // Starting the thread in the constructor means the handler exists before the first
        // doStartLoad.
        ensureHandlerThread();
    }

    /**
     * Compares the whole prefix, which must be non-null: "fbbanner-300x250" gives
     * RECTANGLE_HEIGHT_250, while "fbbanner-320x50" or any other prefix, e.g. "fbbanner-728x90",
     * gives BANNER_HEIGHT_50.
     */
    public final AdSize selectAdSize(AdRequest2 request) {
        if (request.prefix.equals("fbbanner-320x50")) {
            return AdSize.BANNER_HEIGHT_50;
        }
        if (request.prefix.equals("fbbanner-300x250")) {
            return AdSize.RECTANGLE_HEIGHT_250;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    /**
     * Only the first call builds the thread and handler; getLooper waits until the started thread
     * has its looper, so the handler binds to that thread.
     */
    public final void ensureHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.FbBanner");
            handlerThread.start();
            handler = new FbBannerLoadHandler(this.handlerThread.getLooper());
        }
    }

    @Override
    public int validate(AdRequest2 request) {
        // The first failing check wins: 9003 for a null request, an empty prefix or one not
        // starting with "fbbanner", then 9002 below API 15, then 1001 when blocked, and only then
        // the base validation.
        if (request == null || TextUtils.isEmpty(request.prefix) || (!request.prefix.startsWith("fbbanner"))) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 15) {
            return 9002;
        }
        if (this.isBlocked(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        Logger.d("AD.Loader.FbBanner", "FbBannerAdLoader.doStartLoad");
        // Rechecked because an earlier load's onError may have blocked the request after validate
        // passed; a blocked request fails at once with 1001.
        if (isBlocked(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }

        // The request travels to handleMessage as the obj of a pooled Message.
        Message message = Message.obtain();
        message.obj = request;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}
