/*
 * Loads AppLovin incentivized ads and returns a one-shot holder that shows them and relays the
 * reward. The constructor takes the cache duration from getTimeoutConfig for "applovinrwd",
 * falling back to one hour. doStartLoad stores the application context in a field, checks
 * blocking, stamps "st", initializes AppLovinHelper with the consent flag, then calls loadAd.
 * loadAd creates an incentivized ad for the placement and preloads it with a RewardedLoadListener,
 * whose success yields one AdResult wrapping a RewardedAdHolder. show attaches reward, video,
 * display and click listeners: a verified reward sends event 4, a hide sends event 3, and
 * impressions and clicks are keyed by the ad. The context and incentivizedAd fields are shared
 * across loads and overwritten by each new one.
 */
package ads.applovin;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.AppLovinHelper;
import com.talnero.common.assertions.Logger;

import com.talnero.ads.config.AdConfig;
import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.RewardedShowableAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sdk.core.runtime.AppContext;

public class AppLovinRewardedLoader extends AppLovinBaseLoader {

    public String logTag = "AD.Loader.AppLovinRewardedVideo";
    /**
     * One hour, 3,600,000 ms, until the constructor replaces it with the result of
     * getTimeoutConfig for "applovinrwd".
     */
    public long cacheDuration = 3600_000;
    /**
     * This field is replaced on every loadAd. Each listener and holder keeps its own reference, so
     * earlier results still show their own ad.
     */
    public AppLovinIncentivizedInterstitial incentivizedAd;

    /**
     * The context stays null until doStartLoad sets it; loadAd and every holder's show read this
     * field.
     */
    public Context context;

    public AppLovinRewardedLoader(AdContext context) {
        super(context);
        sourceId = "applovinrwd";
        // getTimeoutConfig decides the cache duration, with 3600_000 ms (one hour) as its
        // fallback.
        cacheDuration = getTimeoutConfig("applovinrwd", 3600_000);
    }

    @Override
    public int validate(AdRequest2 request) {
        // The checks run in order: prefix (9003), blocked (1001), then base validation. There is
        // no API-level check here.
        if (request == null || TextUtils.isEmpty(request.prefix)) {
            return 9003;
        }
        if (!request.prefix.startsWith("applovinrwd")) {
            return 9003;
        }
        if (isBlocked(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        // The context is captured before the blocked check, so even a blocked request updates it.
        context = AppContext.getContext().getApplicationContext();
        if (isBlocked(request)) {
            // A blocked request reports AdError2(1001) without calling the SDK.
            notifyAdError(request, new AdError2(1001));
            return;
        }

        Logger.debug(logTag, "doStartLoad() " + request.placementId);
        request.put("st", System.currentTimeMillis());

        AppLovinHelper.initialize(context);
        // The helper is initialized with the application context, and the consent flag is applied
        // before each load.
        AppLovinPrivacySettings.setHasUserConsent(AdConfig.getInstance().hasConsent(), AppContext.getContext());

        loadAd(request);

    }

    public final void loadAd(final AdRequest2 request) {
        // The SDK instance comes from the context field, so doStartLoad must run before loadAd.
        incentivizedAd = AppLovinIncentivizedInterstitial.create(request.placementId, AppLovinSdk.getInstance(context));
        incentivizedAd.preload(new RewardedLoadListener(request, incentivizedAd));
    }

    public class RewardedLoadListener implements AppLovinAdLoadListener {

        public AdRequest2 request;
        public AppLovinIncentivizedInterstitial ad;

        public RewardedLoadListener(AdRequest2 request, AppLovinIncentivizedInterstitial ad) {
            this.request = request;
            this.ad = ad;
        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.debug(logTag, "onAdLoaded() " + request.placementId + ", duration: " + duration);
            List<AdResult> results = new ArrayList<>();
            // The holder wraps the same incentivized ad that was preloaded, and the extras are
            // taken from that ad.
            results.add(new AdResult(request, cacheDuration, new RewardedAdHolder(ad), getAdExtras(ad)));
            notifyLoaded(request, results);
        }

        @Override
        public void failedToReceiveAd(int statusCode) {
            // map the AppLovin status code to the loader's error code
            int errorCode = 1;
            // For example, 204 maps to 1001, -103 maps to 1000, and any other code, such as -1,
            // stays 1.
            if (statusCode == 204) {
                errorCode = 1001;
            } else if (statusCode == -103) {
                errorCode = 1000;
            }
            AdError2 error = new AdError2(errorCode);
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.debug(logTag, "onError() " + request.placementId + " error: " + error.getMessage()
                    + ", duration: " + duration);

            notifyAdError(request, error);
        }
    }

    /**
     * The holder can show only once; shown is set right after ad.show is called.
     */
    public class RewardedAdHolder implements RewardedShowableAd {

        public boolean shown;

        public AppLovinIncentivizedInterstitial ad;

        public RewardedAdHolder(AppLovinIncentivizedInterstitial ad) {
            this.ad = ad;
        }

        @Override
        public Object getAd() {
            return ad;
        }

        @Override
        public void show() {
            // Showing is refused with a warning if the holder was already shown, holds a null ad,
            // or the SDK reports the ad not ready.
            if (!isReady()) {
                Logger.warn(logTag, "#show isCalled but it's not valid");
                return;
            }

            // This uses the loader's context field, which holds the value set by the latest
            // doStartLoad, not necessarily the one from the load that produced this ad.
            ad.show(context, new AppLovinAdRewardListener() {
                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                    Logger.debug(logTag, "userDeclinedToViewAd");
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    Logger.debug(logTag, "userOverQuota");
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                    Logger.debug(logTag, "userRewardRejected");
                }

                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    Logger.debug(logTag, "userRewardVerified");
                    // Only a verified reward reaches the loader, as event 4 keyed by the ad.
                    // Declines, over-quota, rejections and validation failures are only logged.
                    notifyEvent(4, ad, null);
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                    Logger.debug(logTag, "validationRequestFailed");
                }
            }, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    Logger.debug(logTag, "Video Started");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    Logger.debug(logTag, "Video Ended");
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    Logger.debug(logTag, "Interstitial Displayed");
                    notifyAdImpression(ad);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    Logger.debug(logTag, "Interstitial Hidden");
                    // Hiding is reported as event 3, which differs from the interstitial's event
                    // 2.
                    notifyEvent(3, ad, null);
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    notifyClicked(ad);
                    Logger.debug(logTag, "Interstitial Clicked");
                }
            });

            // shown is set once ad.show returns, before any display callback fires, so a repeated
            // show call is refused even if display never happens.
            shown = true;
        }

        @Override
        public boolean isReady() {
            // All three conditions must hold: not yet shown, ad present, and the SDK reporting the
            // ad ready to display.
            return !shown && ad != null && ad.isAdReadyToDisplay();
        }

    }

}
