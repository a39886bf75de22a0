/*
 * Loads Facebook Audience Network native ads for requests with prefix fb or newfb. doStartLoad
 * rejects blocked requests and otherwise posts the request to a handler on this loader's own
 * HandlerThread. That handler stamps the start time, initializes the SDK once, builds a NativeAd
 * with a listener and loads it with all media cached. Requests flagged lfb are also checked
 * against, and counted toward, a load limit under fb. The listener reports the raw ad passed to
 * each callback in results, clicks and impressions, with no wrapper.
 */
package ad.loader.fb;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import sdk.core.runtime.AdSdkState;

import java.util.ArrayList;
import java.util.List;

public class FbNativeLoader extends AdLoader {
    public long timeout = 3600000L;

    public FbNativeLoader(AdContext context) {
        super(context);
        // The timeout is read from config under newfb rather than the fb source id, falling back
        // to one hour (3600000 ms). It is passed into every AdResult.
        timeout = getTimeoutConfig("newfb", 3600000L);
        this.priority = 40;
        this.weight = 300;
        sourceId = "fb";
        registerSource("fb");
        initLoaderThread();
    }

    public HandlerThread loaderThread;
    public NativeLoadHandler loadHandler;

    public final void initLoaderThread() {
        // The null check keeps repeated calls from starting extra threads.
        if (loaderThread == null) {
            loaderThread = new HandlerThread("AD.Loader.Facebook");
            loaderThread.start();
            loadHandler = new NativeLoadHandler(loaderThread.getLooper());
        }
    }

    @Override
    public void doStartLoad(AdRequest2 adRequest) {
        // A blocked request fails at once with 1001 without reaching the loader thread.
        if (isBlocked(adRequest)) {
            notifyAdError(adRequest, new AdError2(1001));
            return;
        }
        Message msg = Message.obtain();
        msg.obj = adRequest;
        if (loadHandler != null) {
            loadHandler.sendMessage(msg);
        }
    }

    @Override
    public int validate(AdRequest2 adRequest) {
        // Both fb and newfb pass; any other prefix, such as fbitl, gives 9003. After that, an SDK
        // level below 15 gives 9002, a blocked request gives 1001, and only then do the base
        // checks run.
        if (adRequest == null || TextUtils.isEmpty(adRequest.prefix)
                || !(adRequest.prefix.equals("fb") || adRequest.prefix.equals("newfb"))) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 15) {
            return 9002;
        }
        if (isBlocked(adRequest)) {
            return 1001;
        }
        return super.validate(adRequest);
    }

    /* NativeAd */
    public final NativeAd createNativeAd(AdRequest2 adRequest) {
        // Built from the loader's adContext and the request's placement id. The listener holds the
        // request so that every callback is tied to it.
        NativeAd nativeAd = new NativeAd(adContext.getContext(), adRequest.placementId);
        NativeAdListener nativeAdListener = new NativeAdListener2(adRequest);
        nativeAd.setAdListener(nativeAdListener);
        return nativeAd;
    }

    /**
     * One listener per request. It keeps no reference to the NativeAd and uses the ad handed to
     * each callback.
     */
    public class NativeAdListener2 implements NativeAdListener {
        public AdRequest2 request;

        public NativeAdListener2(AdRequest2 request) {
            this.request = request;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError error) {
            int code = 1;
            // A null error counts as code 1. Known SDK codes pass through and any other becomes 1,
            // so an SDK code of 3001 gives AdError2 code 1.
            int adErrorType = (error == null ? 1 : error.getErrorCode());
            if (adErrorType == 1000) {
                code = 1000;
            } else if (adErrorType == 1001) {
                // Code 1001 also blocks the request, the same code validate and doStartLoad return
                // once a request is blocked.
                block(request);
                code = 1001;
            } else if (adErrorType == 2001) {
                code = 2001;
            } else if (adErrorType == 2000) {
                code = 2000;
            } else if (adErrorType == 1002) {
                code = 1002;
            }
            AdError2 adError2 = null;
            if (error == null) {
                adError2 = new AdError2(code);
            } else {
                adError2 = new AdError2(code, error.getErrorMessage());
            }
            // Time since st was stamped in the handler; a missing st defaults to 0, giving the raw
            // current time.
            long time = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.debug("AD.Loader.Facebook", "onError() " + request.placementId + " error: " + adError2.getMessage() + ", duration: " + time);

            notifyAdError(request, adError2);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long time = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.debug("AD.Loader.Facebook", "onAdLoaded() " + request.placementId + ", duration: " + time);
            List<AdResult> results = new ArrayList<>();
            // The raw ad object goes into the result together with the configured timeout.
            results.add(new AdResult(request, timeout, ad, getAdExtras(ad)));
            notifyLoaded(request, results);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.debug("AD.Loader.Facebook", "onAdClicked() " + request.describe() + " clicked");
            notifyClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.debug("AD.Loader.Facebook", "onLoggingImpression() " + request.describe() + " show");
            // Impressions here come from the SDK's impression-logging callback.
            notifyAdImpression(ad);
        }
    }

    public class NativeLoadHandler extends Handler {
        public NativeLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg != null && msg.obj != null) {
                    AdRequest2 request = (AdRequest2) msg.obj;

                    // The time is stamped before SDK initialization, so the first measured
                    // duration includes initialization.
                    request.put("st", System.currentTimeMillis());
                    Logger.debug("AD.Loader.Facebook", "doStartLoad() " + request.placementId);

                    // init Facebook SDK
                    if (!AdSdkState.facebookInitialized.getAndSet(true)) {
                        // Only the first handler to flip the shared flag with getAndSet(true)
                        // initializes, once across all loaders using it.
                        AudienceNetworkAds.initialize(adContext.getContext());
                    }

                    // start loading ad
                    NativeAd nativeAd = createNativeAd(request);
                    if (nativeAd == null) {
                        notifyAdError(request, new AdError2(1, "create native ad failed"));
                        return;
                    }

                    // With lfb set and the fb source limited, the request fails with 9007 before
                    // loadAd. The NativeAd already built is then never loaded.
                    if (request.getBoolean("lfb", false)) {
                        if (isLoadLimited("fb")) {
                            notifyAdError(request, new AdError2(9007));
                            return;
                        }
                    }

                    // Starts the load and asks for all media to be cached with it.
                    nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

                    Logger.debug("AD.Loader.Facebook", "doStartLoad ...");

                    // A load is recorded under fb only for lfb requests and only after loadAd was
                    // called, so requests refused by the limit are not counted.
                    if (request.getBoolean("lfb", false)) {
                        FbNativeLoader.this.recordLoad("fb");
                    }
                }
            } catch (Throwable e) {
                // A failure here is logged and fails the request with code 1.
                Logger.debug("AD.Loader.Facebook", "doStartLoad() error" + e.getMessage());
                // If msg.obj is not an AdRequest2 (the cast threw), nothing can be failed and the
                // error is only logged.
                if (msg != null && msg.obj instanceof AdRequest2) {
                    notifyAdError((AdRequest2) msg.obj, new AdError2(1, e.getMessage()));
                }
            }
        }
    }
}
