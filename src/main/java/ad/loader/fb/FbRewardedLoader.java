/*
 * Loads Facebook Audience Network rewarded video ads for requests whose prefix is fbrwd.
 * doStartLoad rejects blocked requests and otherwise posts the request to a handler on this
 * loader's own HandlerThread. That handler initializes the SDK once, stamps the start time under
 * st, and starts a RewardedVideoAd with a listener bound to that request. The listener reports
 * load results and errors, and it forwards impression, click, completion and close events. Loaded
 * ads are returned inside a wrapper that shows them at most once.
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
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.RewardedShowableAd;
import sdk.core.runtime.AdSdkState;

import java.util.ArrayList;
import java.util.List;

public class FbRewardedLoader extends FbLoaderBase {

    public long timeout = 3600000L;

    public FbRewardedLoader(AdContext context) {
        super(context);
        this.context = context;
        sourceId = "fbrwd";
        // sourceId must be set first because the timeout is looked up under it (fbrwd), falling
        // back to one hour (3600000 ms).
        timeout = getTimeoutConfig(sourceId, 3600000L);
        initLoaderThread();
    }

    /**
     * Created once by initLoaderThread from the constructor, so this loader's requests are handled
     * one after another on that looper.
     */
    public HandlerThread loaderThread;
    public RewardedLoadHandler loadHandler;
    public AdContext context;

    public final void initLoaderThread() {
        // The null check keeps repeated calls from starting extra threads.
        if (loaderThread == null) {
            loaderThread = new HandlerThread("AD.Loader.FbRwd");
            loaderThread.start();
            loadHandler = new RewardedLoadHandler(loaderThread.getLooper());
        }
    }

    @Override
    public void doStartLoad(AdRequest2 adRequest) {
        Logger.debug("AD.Loader.FbRwd", "doStartLoad:" + adRequest.placementId);
        // A blocked request fails at once with 1001 and never reaches the loader thread.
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
        // The order of checks decides the code: an empty or wrong prefix gives 9003 (fbitl yields
        // 9003 here), an SDK level below 15 gives 9002, and a blocked request gives 1001. The base
        // checks run last.
        if (adRequest == null || TextUtils.isEmpty(adRequest.prefix)
                || !adRequest.prefix.equals("fbrwd")) {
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

    /* Facebook Rewarded Video */
    public class RewardedWrapper implements RewardedShowableAd {
        public RewardedVideoAd ad;
        public boolean shown;

        public RewardedWrapper(RewardedVideoAd ad) {
            this.ad = ad;
        }

        @Override
        public Object getAd() {
            return ad;
        }

        @Override
        public void show() {
            // When isReady is false, show only logs. shown is set after ad.show() returns, so a
            // second call is refused.
            if (isReady()) {
                ad.show();
                shown = true;
            } else {
                Logger.warn("AD.Loader.FbRwd", "#show isCalled but it's not valid");
            }
        }

        @Override
        public boolean isReady() {
            // Ready means not shown through this wrapper, loaded and not invalidated; a null ad
            // reads as not ready.
            return !shown && ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
        }
    }

    /**
     * One listener per RewardedVideoAd. It keeps the request for attribution and reports events
     * with the ad it was built with.
     */
    public class RewardedListener implements RewardedVideoAdListener {
        public RewardedVideoAd ad;
        public AdRequest2 request;

        public RewardedListener(AdRequest2 request, RewardedVideoAd ad) {
            this.request = request;
            this.ad = ad;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.debug("AD.Loader.FbRwd", "Interstitial ad failed to load: " + (error == null ? null : error.getErrorMessage()));
            int code = 1;
            // A null error counts as 1. Known SDK codes pass through and any other becomes 1, so
            // SDK code 3001 gives AdError2 code 1.
            int adErrorType = (error == null ? 1 : error.getErrorCode());
            if (adErrorType == 1000) {
                code = 1000;
            } else if (adErrorType == 1001) {
                // Code 1001 also blocks the request, the code doStartLoad and validate return for
                // blocked requests.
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

            // Time since the handler stamped st; a missing st defaults to 0, so this becomes the
            // raw current time.
            long time = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.debug("AD.Loader.FbRwd", "onError() " + request.placementId + " error: " + adError2.getMessage() + ", duration: " + time);

            notifyAdError(request, adError2);
        }

        @Override
        public void onRewardedVideoCompleted() {
            Logger.debug("AD.Loader.FbRwd", "onRewardedVideoCompleted()");
            // Completion and close (below) are forwarded as events 4 and 3 with the stored ad,
            // since these callbacks receive no ad argument.
            notifyEvent(4, this.ad, null);
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.debug("AD.Loader.FbRwd", "onRewardedVideoClosed()");
            notifyEvent(3, this.ad, null);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.debug("AD.Loader.FbRwd", "onLoggingImpression()");
            // The impression is reported with the ad this listener holds rather than the callback
            // argument.
            notifyAdImpression(this.ad);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long time = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.debug("AD.Loader.FbRwd", "onAdLoaded() " + request.placementId + ", duration: " + time);
            List<AdResult> results = new ArrayList<>();
            // The result carries the configured timeout and the wrapper rather than the raw ad.
            results.add(new AdResult(request, timeout, new RewardedWrapper(this.ad), (getAdExtras(this.ad))));
            notifyLoaded(request, results);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.debug("AD.Loader.FbRwd", "onAdClicked()");
            notifyClicked(this.ad);
        }
    }

    public class RewardedLoadHandler extends Handler {

        public RewardedLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg != null && msg.obj != null) {
                    // init Facebook SDK
                    if (!AdSdkState.facebookInitialized.getAndSet(true)) {
                        // Only the first handler to flip the shared flag with getAndSet(true)
                        // initializes, once across all loaders using it.
                        AudienceNetworkAds.initialize(context.getContext());
                    }

                    AdRequest2 request = (AdRequest2) msg.obj;
                    // The start time is stored on the request so the listener can compute the load
                    // duration.
                    request.put("st", System.currentTimeMillis());
                    Logger.debug("AD.Loader.FbRwd", "doStartLoad() " + request.placementId);

                    // start loading ad
                    RewardedVideoAd ad = new RewardedVideoAd(context.getContext(), request.placementId);
                    // The listener is attached before loadAd is called so that the outcome of this
                    // load reaches it.
                    ad.setAdListener(new RewardedListener(request, ad));
                    ad.loadAd();

                    Logger.debug("AD.Loader.FbRwd", "doStartLoad ...");
                }
            } catch (Throwable e) {
                // Any failure is logged and fails the request with code 1.
                Logger.debug("AD.Loader.FbRwd", "doStartLoad() error" + e.getMessage());
                // If msg.obj is not an AdRequest2 (the cast threw), there is no request to fail
                // and the error is only logged.
                if (msg != null && msg.obj instanceof AdRequest2) {
                    notifyAdError((AdRequest2) msg.obj, new AdError2(1, e.getMessage()));
                }
            }
        }
    }

}
