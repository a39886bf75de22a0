/*
 * Loads AppLovin interstitials by zone id and returns a one-shot showable holder for each.
 * validate checks the prefix, the API level and blocking before base validation. doStartLoad
 * checks blocking again, stamps "st", initializes AppLovinHelper and passes the consent flag on
 * each load, then calls loadAd. loadAd builds a fresh dialog through createDialog and asks the ad
 * service for the next ad. InterstitialLoadListener turns success into one AdResult that pairs
 * that dialog with the loaded ad, and turns failure into a mapped AdError2. Impressions, hides
 * (event 2) and clicks are reported with the dialog as key, which is also what the holder's getAd
 * returns.
 */
package ads.applovin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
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
import ads.core.AdShowable;

import java.util.ArrayList;
import java.util.List;
import sdk.core.runtime.AppContext;

public class AppLovinInterstitialLoader extends AppLovinBaseLoader {

    /**
     * 3600 * 1000 = 3,600,000 ms, or one hour. This is the duration given to every loaded
     * AdResult.
     */
    public long cacheDuration = 3600 * 1000;

    public AppLovinInterstitialLoader(AdContext context) {
        super(context);
        // Set after the base constructor, which has already filled in networkUnifiedId and params.
        sourceId = "applovinitl";
    }

    @Override
    public int validate(AdRequest2 request) {
        // The checks run in order: prefix (9003), API level below 11 (9002), blocked (1001), then
        // base validation. For example, a blocked request with a wrong prefix gets 9003, not 1001.
        if (request == null || TextUtils.isEmpty(request.prefix)) {
            return 9003;
        }
        if (!request.prefix.startsWith("applovinitl")) {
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
    public void doStartLoad(final AdRequest2 request) {
        // Blocking is checked again at load time; a blocked request reports AdError2(1001) without
        // calling the SDK.
        if (isBlocked(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }

        Logger.debug("AD.Loader.AppLovinItl", "doStartLoad() " + request.placementId);
        request.put("st", System.currentTimeMillis());

        // The helper initialization and the consent flag are applied on every load, before loadAd
        // requests an ad.
        AppLovinHelper.initialize(AppContext.getContext());
        AppLovinPrivacySettings.setHasUserConsent(AdConfig.getInstance().hasConsent(), AppContext.getContext());

        loadAd(request);

    }

    public final void loadAd(final AdRequest2 request) {
        Log.d("AD.Loader.AppLovinItl", "#load placementId = " + request.placementId);

        // Each load gets its own dialog, and that dialog's listeners capture it, so events from
        // each ad report against their own dialog.
        AppLovinInterstitialAdDialog dialog = createDialog(AppContext.getContext());

        // The listener receives the same dialog, so the holder, the extras and the notifications
        // all refer to the dialog whose listeners fire.
        AppLovinSdk.getInstance(AppContext.getContext()).getAdService().loadNextAdForZoneId(request.placementId, new InterstitialLoadListener(request, dialog));

    }

    public class InterstitialLoadListener implements AppLovinAdLoadListener {

        public AdRequest2 request;
        public AppLovinInterstitialAdDialog dialog;

        public InterstitialLoadListener(AdRequest2 request, AppLovinInterstitialAdDialog dialog) {
            this.request = request;
            this.dialog = dialog;
        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.debug("AD.Loader.AppLovinItl", "onAdLoaded() " + request.placementId
                    + ", duration: " + duration);
            List<AdResult> results = new ArrayList<>();
            // The holder pairs the dialog with the loaded ad, and the extras are taken from the
            // dialog.
            results.add(new AdResult(request, cacheDuration, new InterstitialAdHolder(dialog, appLovinAd), getAdExtras(dialog)));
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
            Logger.debug("AD.Loader.AppLovinItl", "onError() " + request.placementId
                    + " error: " + error.getMessage() + ", duration: " + duration);

            notifyAdError(request, error);
        }
    }

    /**
     * The holder can show only once: shown becomes true after the first successful show and blocks
     * any later one.
     */
    public class InterstitialAdHolder implements AdShowable {

        public boolean shown;

        public AppLovinInterstitialAdDialog dialog;

        public AppLovinAd ad;

        public InterstitialAdHolder(AppLovinInterstitialAdDialog dialog, AppLovinAd ad) {
            this.dialog = dialog;
            this.ad = ad;
        }

        @Override
        public Object getAd() {
            return dialog;
        }

        @Override
        public void show() {
            // A second show, or one with a null ad, is refused with a warning and does nothing.
            if (!isReady()) {
                Logger.warn("AD.Loader.AppLovinItl", "#show isCalled but it's not valid");
                return;
            }
            dialog.showAndRender(ad);
            // shown is set only after showAndRender returns, so if that call throws, the holder
            // still reports itself ready.
            shown = true;
        }

        @Override
        public boolean isReady() {
            return !shown && ad != null;
        }
    }

    public final AppLovinInterstitialAdDialog createDialog(Context context) {
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.AppLovinItl", "Interstitial Displayed");
                // The dialog itself is the key for this impression, matching what
                // InterstitialAdHolder.getAd returns.
                notifyAdImpression(dialog);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.AppLovinItl", "Interstitial Hidden");
                // Hiding is reported as event 2, with the dialog as key.
                notifyEvent(2, dialog, null);
            }
        });

        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                // The click is reported before it is logged, again keyed by the dialog.
                notifyClicked(dialog);
                Logger.debug("AD.Loader.AppLovinItl", "Interstitial Clicked");
            }
        });

        // Video playback callbacks are only logged; percentViewed and fullyWatched are not used.
        dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                Logger.debug("AD.Loader.AppLovinItl", "Video Started");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                Logger.debug("AD.Loader.AppLovinItl", "Video Ended");
            }
        });
        return dialog;
    }
}
