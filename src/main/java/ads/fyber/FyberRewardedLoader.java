package ads.fyber;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import com.talnero.ads.config.AdConfig;
import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.RewardedShowableAd;

import java.util.ArrayList;
import java.util.List;
import sdk.core.runtime.AppContext;

public class FyberRewardedLoader extends FyberLoaderBase {

    public static final String TAG = "AD.Loader.FyberRewardedVideo";
    public InneractiveAdSpot mInneractiveAdSpot;

    public InneractiveFullscreenUnitController mFullscreenUnitController;

    public Context mContext;
    public long mCacheDuration;

    public FyberRewardedLoader(AdContext context) {
        super(context);
        sourceId = "fyberrwd";
        // 60 * 60 * 1000 = 3,600,000 ms, so each loaded rewarded ad is handed over with a one-hour
        // cache duration.
        mCacheDuration = 60 * 60 * 1000;
        mContext = AppContext.getContext().getApplicationContext();
    }

    @Override
    public int validate(AdRequest2 adInfo) {
        // A null info, an empty prefix or one not starting with "fyberrwd" is rejected first, so
        // the later checks never see a null adInfo.
        if (adInfo == null || TextUtils.isEmpty(adInfo.prefix) || !adInfo.prefix.startsWith("fyberrwd")) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }

        if (isBlocked(adInfo)) {
            return 1001;
        }

        return super.validate(adInfo);
    }

    /**
     * Each request gets its own spot and unit controller, which its ad shows through and its video
     * controller hangs on; the fields hold the newest ones. A spot is destroyed once its request
     * fails or its ad is dismissed, so an earlier spot stays usable.
     */
    public final void requestAd(AdRequest2 adRequest) {
        /**
         * Step 1: Create spot instance
         **/
        mInneractiveAdSpot = InneractiveAdSpotManager.get().createSpot();

        /**
         * Step 2: Create UnitController instance and add it to the spot
         **/
        mFullscreenUnitController = new InneractiveFullscreenUnitController();
        mInneractiveAdSpot.addUnitController(mFullscreenUnitController);

        /**
         * Step 3: Create request instance
         **/
        InneractiveAdRequest request = new InneractiveAdRequest(adRequest.placementId);

        // Listeners are attached after this and before requestAd, so the fetch starts only once
        // every callback has a receiver.
        prepareRequest(mInneractiveAdSpot, request);

        /**
         * Step 4: Set listener for ad fetching finished with failure or success
         **/
        mInneractiveAdSpot.setRequestListener(new RewardedLoadCallback(adRequest, mInneractiveAdSpot));

        /**
         * Bind event listeners for the UnitController to handle ad impression, click, close and video completion
         */
        bindEventListeners(mFullscreenUnitController);

        /**
         * Step 5: Fetch Ad
         **/
        mInneractiveAdSpot.requestAd(request);
    }

    @Override
    public void doStartLoad(AdRequest2 adInfo) {
        // isBlocked is checked again because the limit can be reached between validate and
        // the load. Here the failure goes out as an AdError2 through notifyAdError.
        if (isBlocked(adInfo)) {
            notifyAdError(adInfo, new AdError2(1001));
            return;
        }

        Logger.debug(TAG, "doStartLoad() " + adInfo.placementId);
        // The "st" start time is read by both load callbacks to log duration. If it is missing,
        // getLong falls back to 0 and the logged duration becomes the full current epoch
        // time.
        adInfo.put("st", System.currentTimeMillis());
        com.talnero.ads.loader.helper.FyberHelper.initialize(mContext);
        // Consent is pushed to the ad manager on every load, so a change in AdConfig applies from
        // the next request on.
        InneractiveAdManager.setGdprConsent(AdConfig.getInstance().hasConsent());
        requestAd(adInfo);
    }

    public final void bindEventListeners(InneractiveFullscreenUnitController fullscreenUnitController) {
        // requestAd binds right after making the spot, so this is the spot of the ad to be watched.
        final InneractiveAdSpot spot = mInneractiveAdSpot;
        /**
         * Bind event listener for the UnitController to handle ad impression, click and close
         */
        fullscreenUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                Logger.debug(TAG, "onAdEnteredErrorState() " + adSpot.getLocalUniqueId());

            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {
                notifyAdImpression(adSpot);
                Logger.debug(TAG, "onAdOpened() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot) {
                // Dismissal is reported as event 3 here; the interstitial loader uses 2 for the
                // same callback.
                notifyEvent(3, adSpot, null);
                adSpot.destroy();
                Logger.debug(TAG, "onAdDismissed() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                notifyClicked(adSpot);
                Logger.debug(TAG, "onAdClicked() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                Logger.debug(TAG, "onAdWillOpenExternalApp() " + inneractiveAdSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                Logger.debug(TAG, "onAdWillCloseInternalBrowser() " + inneractiveAdSpot.getLocalUniqueId());
            }
        });

        // Bind an event listener for video specific events
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        // Video completion is reported as event 4, apart from dismissal (3), for the spot the ad
        // was loaded from.
        videoContentController.setEventsListener(new VideoContentListener() {

            @Override
            public void onCompleted() {
                Logger.debug(TAG, "#onCompleted " + spot.getLocalUniqueId());
                notifyEvent(4, spot, null);
            }

            // Progress and player errors cause no action; only completion is forwarded.
            @Override
            public void onProgress(int position, int total) {
            }

            @Override
            public void onPlayerError() {
            }
        });

        videoContentController.setOverlayOutside(false);

        // The video controller is added to the same unit controller that show() displays through,
        // after its listener and overlay setting are in place.
        fullscreenUnitController.addContentController(videoContentController);
    }

    /**
     * Left empty, so rewarded requests go out without keywords, unlike the interstitial loader; a
     * subclass can override it.
     */
    public void prepareRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveAdRequest request) {
    }

    public class RewardedLoadCallback implements InneractiveAdSpot.RequestListener {

        public AdRequest2 request;
        public InneractiveAdSpot adSpot;

        public RewardedLoadCallback(AdRequest2 request, InneractiveAdSpot adSpot) {
            this.request = request;
            this.adSpot = adSpot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot adSpot) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);

            Logger.debug(TAG, "onAdLoaded() " + request.placementId + ", duration: " + duration);

            List<AdResult> results = new ArrayList<>();
            // The result wraps this.adSpot, the spot captured when the request was made, not the
            // callback parameter.
            results.add(new AdResult(request, mCacheDuration, new FyberRewardedAd(this.adSpot), getAdExtras(this.adSpot)));
            notifyLoaded(request, results);
        }

        @Override
        public void onInneractiveFailedAdRequest(final InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
            // A failure is reported with code 0 and the SDK error code's text as message; a null
            // errorCode becomes "null".
            AdError2 adError = new AdError2(0, "" + errorCode);

            long duration = System.currentTimeMillis() - request.getLong("st", 0L);

            Logger.debug(TAG, "onError() " + request.placementId + " error: " + adError.getMessage() + ", duration: " + duration);
            this.adSpot.destroy();
            notifyAdError(request, adError);
        }
    }


    public class FyberRewardedAd implements RewardedShowableAd {

        public InneractiveAdSpot adSpot;
        public boolean shown;

        public FyberRewardedAd(InneractiveAdSpot adSpot) {
            this.adSpot = adSpot;
        }

        @Override
        public Object getAd() {
            return adSpot;
        }

        @Override
        public void show() {
            // A rewarded ad shows at most once. It is not valid after show(), when its spot is
            // null, or while the spot is not ready.
            if (!isReady()) {
                Logger.warn(TAG, "#show isCalled but it's not valid");
                return;
            }
            ((InneractiveFullscreenUnitController) adSpot.getSelectedUnitController()).show(mContext);
            shown = true;
        }

        @Override
        public boolean isReady() {
            return !shown && adSpot != null && adSpot.isReady();
        }
    }
}
