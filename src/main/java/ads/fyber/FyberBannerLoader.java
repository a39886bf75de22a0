/*
 * Loads Fyber banner ads through the Inneractive SDK for requests whose prefix starts with
 * "fyberbanner-320x50". doStartLoad stamps the start time and hands off to TaskRunner. Its
 * callback initializes the SDK, pushes the current GDPR consent and calls requestSpot, which
 * creates a spot with an ad view controller and requests an ad. On success the listener builds a
 * new FrameLayout and view holder, binds the SDK's view into it with an events listener, and
 * reports one result. On failure it destroys the spot and reports code 1.
 */
package ads.fyber;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import com.talnero.ads.config.AdConfig;
import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the newest ad spot, container and view holder; each request's spot stays alive for its
 * banner.
 */
public class FyberBannerLoader extends AdLoader {
    /**
     * Replaced on each successful request; bindEventsAndView binds the SDK view into whatever
     * container this holds at that moment, so it must be assigned first.
     */
    public FrameLayout adContainer;
    /**
     * Overwritten by every requestSpot call; earlier spots are reached only through their own
     * callbacks.
     */
    public InneractiveAdSpot adSpot;
    public InneractiveAdViewUnitController unitController;
    /**
     * The event listener reads this when a click or impression fires, so events report the holder
     * from the latest successful load.
     */
    public FyberBannerViewHolder viewHolder;

    /**
     * Exposes the FrameLayout that the SDK's banner view is bound into as the displayed view.
     */
    public class FyberBannerViewHolder implements AdViewHolder {
        public FrameLayout container;

        public FyberBannerViewHolder(FrameLayout layout) {
            this.container = layout;
        }

        @Override
        public View getView() {
            return this.container;
        }
    }

    /**
     * Reports one request's outcome; success and failure each end in one notify call for that
     * request.
     */
    public class FyberRequestListener implements InneractiveAdSpot.RequestListener {
        public AdRequest2 request;

        /**
         * The spot argument is not stored; the callbacks get the spot that answered.
         */
        public FyberRequestListener(AdRequest2 request, InneractiveAdSpot spot) {
            this.request = request;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
            Logger.d("AD.Loader.FyberBanner", "onInneractiveSuccessfulAdRequest() " + spot);
            // The container is created before bindEventsAndView because bindView attaches the SDK
            // view to this field.
            FyberBannerLoader.this.adContainer = new FrameLayout(FyberBannerLoader.this.adContext.getContext());
            FyberBannerLoader.this.viewHolder = new FyberBannerViewHolder(FyberBannerLoader.this.adContainer);
            FyberBannerLoader.this.bindEventsAndView(spot);
            // "st" was stamped in doStartLoad before the background task, so this duration includes
            // SDK setup.
            long duration = System.currentTimeMillis() - this.request.getLong("st", 0L);
            List<AdResult> results = new ArrayList<>();
            // The fixed 3600000 matches the value the Facebook banner loader uses; the holder
            // wraps the container just bound.
            results.add(new AdResult(this.request, 3600000L, FyberBannerLoader.this.viewHolder, FyberBannerLoader.this.getAdExtras(FyberBannerLoader.this.viewHolder)));
            Logger.d("AD.Loader.FyberBanner", "onAdLoaded() " + this.request.placementId + ", duration: " + duration);
            FyberBannerLoader.this.notifyLoaded(this.request, results);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode inneractiveErrorCode) {
            Logger.d("AD.Loader.FyberBanner", "onInneractiveFailedAdRequest() " + spot + " inneractiveErrorCode = " + inneractiveErrorCode);
            // Every failure uses code 1, and the Fyber error code survives only as message text
            // from its toString; a null code gives no message.
            AdError2 adError = inneractiveErrorCode == null ? new AdError2(1) : new AdError2(1, inneractiveErrorCode.toString());
            long duration = System.currentTimeMillis() - this.request.getLong("st", 0L);
            Logger.d("AD.Loader.FyberBanner", "onError() " + this.request.placementId + " error: " + adError.getMessage() + ", duration: " + duration);
            // The failed spot is destroyed before the error is reported.
            spot.destroy();
            FyberBannerLoader.this.notifyAdError(this.request, adError);
        }
    }

    public FyberBannerLoader(AdContext adContext) {
        super(adContext);
    }

    public final void bindEventsAndView(InneractiveAdSpot spot) {
        // The cast holds for spots from requestSpot, which adds only an
        // InneractiveAdViewUnitController.
        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
        // Of these events only clicks and impressions are forwarded as notifications; the others
        // are only logged.
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdClicked(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdClicked() " + spot);
                notifyClicked(FyberBannerLoader.this.viewHolder);
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdCollapsed() " + spot);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError adDisplayError) {
                // Display errors are only logged and never reach notifyAdError.
                Logger.d("AD.Loader.FyberBanner", "onAdEnteredErrorState() " + spot);
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdExpanded() " + spot);
            }

            @Override
            public void onAdImpression(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdImpression() " + spot);
                FyberBannerLoader.this.notifyAdImpression(FyberBannerLoader.this.viewHolder);
            }

            @Override
            public void onAdResized(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdResized() " + spot);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdWillCloseInternalBrowser() " + spot);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {
                Logger.d("AD.Loader.FyberBanner", "onAdWillOpenExternalApp() " + spot);
            }
        });
        // Puts the SDK's banner view inside adContainer, which is what the view holder returns
        // from getView.
        controller.bindView(this.adContainer);
    }

    public final void configureRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {
    }

    public final void requestSpot(AdRequest2 request) {
        // A spot is destroyed only when its request fails: an earlier spot may still be loading,
        // or hold a banner that is cached or on screen.
        this.adSpot = InneractiveAdSpotManager.get().createSpot();
        this.unitController = new InneractiveAdViewUnitController();
        // The controller is added before requestAd so the spot can return it from
        // getSelectedUnitController on success.
        this.adSpot.addUnitController(this.unitController);
        InneractiveAdRequest inneractiveAdRequest = new InneractiveAdRequest(request.placementId);
        configureRequest(this.adSpot, inneractiveAdRequest);
        // The listener is set before requestAd so the result callback is not missed.
        this.adSpot.setRequestListener(new FyberRequestListener(request, this.adSpot));
        this.adSpot.requestAd(inneractiveAdRequest);
    }

    @Override 
    public int validate(AdRequest2 request) {
        // The first failing check wins: the prefix must start with "fyberbanner-320x50", so
        // "fyberbanner-300x250" gets 9003; then 9002 below API 11, 1001 when blocked, else the
        // base result.
        if (request == null || TextUtils.isEmpty(request.prefix) || (!request.prefix.startsWith("fyberbanner-320x50"))) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 11) {
            return 9002;
        }
        if (isBlocked(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    @Override 
    public void doStartLoad(AdRequest2 request) {
        Logger.d("AD.Loader.FyberBanner", "doStartLoad() " + request.placementId);
        request.put("st", System.currentTimeMillis());
        // The callback's error argument is not examined; the callback initializes the SDK, sets
        // consent and requests a spot.
        TaskRunner.execute(new TaskRunner.Callback() { 
            @Override 
            public void callback(Exception error) {
                FyberHelper.initialize(FyberBannerLoader.this.adContext.getContext().getApplicationContext());
                // Consent is pushed on every load, so a change in AdConfig reaches the SDK before
                // the next request, and it is set before requestSpot creates the spot.
                InneractiveAdManager.setGdprConsent(AdConfig.getInstance().hasConsent());
                FyberBannerLoader.this.requestSpot(request);
            }
        });
    }
}
