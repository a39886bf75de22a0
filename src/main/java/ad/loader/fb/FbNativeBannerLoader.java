/*
 * Loads Facebook Audience Network native banner ads for requests whose prefix starts with
 * "fbnbanner", and runs the SDK calls on a HandlerThread that each loader owns. validate screens
 * the request, and doStartLoad rechecks the block state and posts a Message. The handler
 * initializes the SDK once, stamps "st", creates a NativeBannerAd and starts its load. Results
 * carry the NativeBannerAd itself rather than a view holder, and the listener maps SDK errors,
 * blocking the request on 1001.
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
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import sdk.core.runtime.AdSdkState;

import java.util.ArrayList;
import java.util.List;

public class FbNativeBannerLoader extends FbLoaderBase {
    public FbNativeLoadHandler handler;
    public HandlerThread handlerThread;
    /**
     * Read when each load finishes, so a change affects loads that complete afterwards; the banner
     * loader passes the same 3600000 as a constant.
     */
    public long refreshInterval = 3600000L;

    /**
     * Bound to one NativeBannerAd and its request; that ad object is what notifyLoaded,
     * notifyClicked and notifyAdImpression receive.
     */
    public class FbNativeBannerListener implements NativeAdListener {
        public NativeBannerAd nativeAd;
        public AdRequest2 request;

        public FbNativeBannerListener(NativeBannerAd nativeBannerAd, AdRequest2 request) {
            this.nativeAd = nativeBannerAd;
            this.request = request;
        }

        @Override // com.facebook.ads.AdListener
        public void onAdClicked(Ad ad) {
            Logger.d("AD.Loader.FBNBanner", "onAdClicked() " + this.request.describe() + " clicked");
            FbNativeBannerLoader.this.notifyClicked(this.nativeAd);
        }

        @Override // com.facebook.ads.AdListener
        public void onAdLoaded(Ad ad) {
            // Only a callback for the very ad this listener was created with produces a result; a
            // callback carrying any other Ad object is dropped silently.
            if (this.nativeAd != null && this.nativeAd == ad) {
                long duration = System.currentTimeMillis() - this.request.getLong("st", 0L);
                Logger.d("AD.Loader.FBNBanner", "onAdLoaded() " + this.request.placementId + ", duration: " + duration);
                List<AdResult> results = new ArrayList<>();
                // The NativeBannerAd itself is the result's ad object, so callers get the native
                // ad, not a view.
                results.add(new AdResult(this.request, FbNativeBannerLoader.this.refreshInterval, this.nativeAd, FbNativeBannerLoader.this.getAdExtras(this.nativeAd)));
                FbNativeBannerLoader.this.notifyLoaded(this.request, results);
            }
        }

        @Override // com.facebook.ads.AdListener
        public void onError(Ad ad, AdError adError) {
            // Known SDK error codes pass through, all others map to 1
            int code = 1;
            int errorCode;
            // With no adError the chain sees 1, which matches no listed code, giving AdError2(1)
            // without a message.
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
                FbNativeBannerLoader.this.block(this.request);
                code = 1001;
            } else if (errorCode == 2001) {
                code = 2001;
            } else if (errorCode == 2000) {
                code = 2000;
            } else if (errorCode == 1002) {
                code = 1002;
            }
            // For example, SDK code 1002 keeps code 1002 with the SDK message, while code 3001
            // becomes code 1 with the SDK message.
            AdError2 adError2 = adError == null ? new AdError2(code) : new AdError2(code, adError.getErrorMessage());
            long duration = System.currentTimeMillis() - this.request.getLong("st", 0L);
            Logger.d("AD.Loader.FBNBanner", "onError() " + this.request.placementId + " error: " + adError2.getMessage() + ", duration: " + duration);
            FbNativeBannerLoader.this.notifyAdError(this.request, adError2);
        }

        @Override // com.facebook.ads.AdListener
        public void onLoggingImpression(Ad ad) {
            Logger.d("AD.Loader.FBNBanner", "onLoggingImpression() " + this.request.describe() + " show");
            FbNativeBannerLoader.this.notifyAdImpression(this.nativeAd);
        }

        @Override // com.facebook.ads.NativeAdListener
        public void onMediaDownloaded(Ad ad) {
        }
    }

    public class FbNativeLoadHandler extends Handler {
        public FbNativeLoadHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            try {
                // A message without a request payload is skipped and nothing is reported.
                if (message != null && message.obj != null) {
                    // Shares the flag with the other fb loaders, so whichever loader runs first
                    // initializes the SDK and the others skip it.
                    if (!AdSdkState.facebookInitialized.getAndSet(true)) {
                        AudienceNetworkAds.initialize(FbNativeBannerLoader.this.adContext.getContext());
                    }
                    AdRequest2 loadRequest = (AdRequest2) message.obj;
                    // Stamped on the handler thread, so the listener's durations start after any
                    // queue wait.
                    loadRequest.put("st", System.currentTimeMillis());
                    Logger.d("AD.Loader.FBNBanner", "doStartLoad() " + loadRequest.placementId);
                    NativeBannerAd nativeBannerAd = new NativeBannerAd(GlobalStore.getContext(), loadRequest.placementId);
                    // The listener is attached before loadAd so this load's callbacks reach it.
                    nativeBannerAd.setAdListener(new FbNativeBannerListener(nativeBannerAd, loadRequest));
                    nativeBannerAd.loadAd();
                }
            } catch (Throwable th) {
                // Any failure is logged and fails the request with code 1.
                Logger.d("AD.Loader.FBNBanner", "doStartLoad() error" + th.getMessage());
                if (message != null && message.obj instanceof AdRequest2) {
                    notifyAdError((AdRequest2) message.obj, new AdError2(1, th.getMessage()));
                }
            }
        }
    }

    public FbNativeBannerLoader(AdContext adContext) {
        super(adContext);
        this.sourceId = "fbnbanner";
        // The handler thread starts here so doStartLoad can post from its first call.
        ensureHandlerThread();
    }

    public final void ensureHandlerThread() {
        // Only the first call builds the thread and handler; getLooper blocks until the started
        // thread's looper exists.
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("AD.Loader.FBNBanner");
            this.handlerThread.start();
            this.handler = new FbNativeLoadHandler(this.handlerThread.getLooper());
        }
    }

    @Override 
    public int validate(AdRequest2 request) {
        // The first failing check wins: 9003 for a null request, an empty prefix or one not
        // starting with "fbnbanner", 9002 below API 15, 1001 when blocked, else the base result.
        if (request == null || TextUtils.isEmpty(request.prefix) || (!request.prefix.startsWith("fbnbanner"))) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 15) {
            return 9002;
        }
        if (isBlocked(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    @Override 
    public void doStartLoad(AdRequest2 request) {
        Logger.d("AD.Loader.FBNBanner", "doStartLoad() " + request.placementId);
        // Rechecked because an earlier load's 1001 error may have blocked the request after
        // validate; the request then fails at once with 1001.
        if (isBlocked(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }

        // The request reaches handleMessage as the pooled Message's obj.
        Message message = Message.obtain();
        message.obj = request;
        if (handler != null) {
            handler.sendMessage(message);
        }    
    }
}
