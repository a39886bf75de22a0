/*
 * Loads one 320x50 AppLovin banner per request and reports its load, impressions and clicks back
 * to the loader. validate accepts only requests whose prefix starts with the banner prefix.
 * doStartLoad then stamps the start time under "st" and, in a TaskRunner callback, builds an
 * AppLovinAdView, attaches listeners through setListeners and starts the load. A successful load
 * yields one AdResult that wraps a BannerAdView, with a one-hour duration. A failed load yields an
 * AdError2 with code 1. Display and click callbacks report against the same BannerAdView, and the
 * other view events are only logged.
 */
package ads.applovin;

import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import sdk.core.runtime.AppContext;
import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppLovinBannerLoader extends AdLoader {
    public AppLovinBannerLoader(AdContext context) {
        super(context);
    }

    @Override
    public int validate(AdRequest2 request) {
        // A null request or an empty prefix returns 9003 before the prefix is read, so the
        // startsWith check below never sees null.
        if (request == null || TextUtils.isEmpty(request.prefix)) {
            return 9003;
        }
        // For example, "applovinbanner-320x50-home" passes on to base validation, while
        // "applovinbanner-300x250" returns 9003.
        if (!request.prefix.startsWith("applovinbanner-320x50")) {
            return 9003;
        }
        return super.validate(request);
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        Logger.debug("AD.Loader.ALBanner", "doStartLoad() " + request.placementId);
        // remember the load start time
        request.put("st", System.currentTimeMillis());

        // The Exception passed to the callback is never checked, so the view is created, wired and
        // loaded whatever it holds.
        TaskRunner.execute(new TaskRunner.Callback() {
            @Override
            public void callback(Exception e) {
                AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, request.placementId, AppContext.getContext());
                // The listeners must be attached before loadNextAd, since the outcome of that load
                // is delivered only through them.
                setListeners(adView, request);
                adView.loadNextAd();
            }
        });
    }

    /**
     * The load listener reads the request's "st" stamp, so doStartLoad must set it first. Every
     * later notification uses bannerView, the holder built here, as its key.
     */
    public final void setListeners(final AppLovinAdView adView, final AdRequest2 request) {
        // One holder per view, so each banner's display and click report its own result.
        final BannerAdView bannerView = new BannerAdView(adView);
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.ALBanner", "Banner loaded");
                // This is the elapsed time in ms since "st". If "st" were missing, the default of
                // 0 would make the duration equal the current epoch time.
                long duration = System.currentTimeMillis() - request.getLong("st", 0);
                List<AdResult> results = new ArrayList<>();
                // 3600000L ms is one hour. The result holds bannerView, the same object later
                // passed to notifyAdImpression and notifyClicked.
                results.add(new AdResult(request, 3600000L, bannerView, getAdExtras(bannerView)));

                Logger.debug("AD.Loader.ALBanner", "onAdLoaded() " + request.placementId
                        + ", duration: " + duration);

                notifyLoaded(request, results);
            }

            @Override
            public void failedToReceiveAd(int i) {
                Logger.debug("AD.Loader.ALBanner", "Banner failed to load with error code " + i);
                // Every load failure uses code 1, and the SDK code survives only as a string; for
                // example, -1 becomes "-1".
                AdError2 error = new AdError2(1, "" + i);
                long duration = System.currentTimeMillis() - request.getLong("st", 0);
                Logger.debug("AD.Loader.ALBanner", "onError() " + request.placementId
                        + " error: " + error.getMessage() + ", duration: " + duration);

                notifyAdError(request, error);
            }
        });

        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.ALBanner", "Banner Displayed");
                notifyAdImpression(bannerView);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.ALBanner", "Banner Hidden");
            }
        });

        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.ALBanner", "Banner Clicked");
                notifyClicked(bannerView);
            }
        });

        // None of these view events reaches the loader; even a display failure is only logged.
        adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
            @Override
            public void adClosedFullscreen(final AppLovinAd appLovinAd, final AppLovinAdView view) {
                Logger.debug("AD.Loader.ALBanner", "Banner closed fullscreen");
            }
            @Override
            public void adFailedToDisplay(final AppLovinAd appLovinAd, final AppLovinAdView view,
                                          final AppLovinAdViewDisplayErrorCode errorCode) {
                Logger.debug("AD.Loader.ALBanner", "Banner failed to display with error code " + errorCode);
            }
            @Override
            public void adLeftApplication(final AppLovinAd appLovinAd, final AppLovinAdView view) {
                Logger.debug("AD.Loader.ALBanner", "Banner left application");
            }
            @Override
            public void adOpenedFullscreen(final AppLovinAd appLovinAd, final AppLovinAdView view) {
                Logger.debug("AD.Loader.ALBanner", "Banner opened fullscreen");
            }
        });
    }

    /**
     * This inner class is bound to its loader instance and exposes the AppLovinAdView as a plain
     * View.
     */
    public class BannerAdView implements AdViewHolder {
        public AppLovinAdView adView;

        public BannerAdView(AppLovinAdView adView) {
            this.adView = adView;
        }

        @Override
        public View getView() {
            return adView;
        }

    }

}
