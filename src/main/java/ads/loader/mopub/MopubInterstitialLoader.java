/*
 * Loads MoPub interstitials for ad requests and hands each one out as a showable that can be shown
 * once. validate and doStartLoad screen the request and stamp its start time, and MopubHelper
 * initializes the SDK first if it is not yet up. loadAd then needs a current activity to build the
 * MoPubInterstitial. InterstitialListener reports load, failure, impression, click and dismissal
 * through the base loader's notify methods, and InterstitialHolder wraps the ad with a shown flag.
 */
package ads.loader.mopub;

import android.os.Build;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.utils.app.InstallChecker;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdShowable;
import sdk.core.runtime.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MopubInterstitialLoader extends MopubLoaderBase {

    /**
     * Kept so the initialization call can reach the AdContext activity; the interstitial itself is
     * built on AppContext's current activity instead.
     */
    private AdContext mAdContext;

    /**
     * Result of InstallChecker for the app's own package name, computed once in the constructor
     * and sent on each load as k_gp:yes or k_gp:no.
     */
    private boolean gpInstalled = false;

    public MopubInterstitialLoader(AdContext adContext) {
        super(adContext);

        this.mAdContext = adContext;
        sourceId = "mopubitl";
        gpInstalled = InstallChecker.isInstalled(GlobalStore.getContext(), GlobalStore.getContext().getPackageName());
    }

    /**
     * The order differs from the banner loader: the null and prefix check comes first and returns
     * 9003, then API levels below 11 give 9002, then a blocked placement gives 1001.
     */
    @Override
    public int validate(AdRequest2 item) {
        if (item == null || TextUtils.isEmpty(item.prefix) || !item.prefix.startsWith("mopubitl")) {
            return 9003;
        } else if (Build.VERSION.SDK_INT < 11) {
            return 9002;
        } else if (isBlocked(item)) {
            return 1001;
        } else {
            return super.validate(item);
        }
    }

    @Override
    public void doStartLoad(final AdRequest2 item) {
        // A placement blocked by an earlier no-fill fails at once with 1001 without touching the
        // SDK.
        if (isBlocked(item)) {
            notifyAdError(item, new AdError2(1001));
            return;
        }
        item.put("st", System.currentTimeMillis());
        Logger.info("AD.Loader.MopubItl", "doStartLoad() " + item.placementId);

        // loadAd runs right away if the SDK is already initialized, otherwise only from the
        // initialization listener.
        TaskRunner.execute(new TaskRunner.Callback(){
            @Override
            public void callback(Exception e) {
                if (!MoPub.isSdkInitialized()) {
                    MopubHelper.initialize(mAdContext.getActivity(), item.placementId, new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            loadAd(item);
                        }
                    });
                }else{
                    loadAd(item);
                }
            }
        });
    }

    private void loadAd(final AdRequest2 item) {
        // Without a current activity no interstitial can be built, so the request fails with 1003
        // and nothing is loaded.
        if (AppContext.getCurrentActivity() == null) {
            Logger.info("AD.Loader.MopubItl", "doStartLoad without activity, so return");
            notifyAdError(item, new AdError2(1003));
            return;
        }

        MoPubInterstitial interstitial = new MoPubInterstitial(AppContext.getCurrentActivity(), item.placementId);
        // The listener is bound to this request, so each interstitial reports against the request
        // that loaded it.
        interstitial.setInterstitialAdListener(new InterstitialListener(item));
        interstitial.setKeywords("k_gp:" + (gpInstalled ? "yes" : "no"));
        interstitial.load();
        Logger.info("AD.Loader.MopubItl", "doStartLoad ...");
    }

    /**
     * Translates one interstitial's SDK callbacks into the loader's notifications for its request.
     */
    private class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        private AdRequest2 item;

        InterstitialListener(AdRequest2 item) {
            this.item = item;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Logger.info("AD.Loader.MopubItl", "onInterstitialLoaded()");

            if (interstitial == null) {
                AdError2 error = new AdError2(1, "loaded ads are empty");
                notifyAdError(item, error);
                return;
            }

            List<AdResult> results = new ArrayList<>();
            // One result with lifetime 13500000, the same value the rewarded loader uses as its
            // default; the extras come from the raw interstitial while the holder wraps it.
            results.add(new AdResult(item, 13500000,
                    new InterstitialHolder(interstitial), getAdExtras(interstitial)));
            notifyLoaded(item, results);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Logger.info("AD.Loader.MopubItl", "onInterstitialFailed()");
            int error;
            // No fill blocks the request's placement before 1001 is reported. WARMUP
            // counts with SERVER_ERROR as 2000.
            switch (errorCode) {
                case NETWORK_NO_FILL:
                case NO_FILL:
                    error = 1001;
                    MopubInterstitialLoader.this.block(item);
                    break;
                case NO_CONNECTION:
                case NETWORK_INVALID_STATE:
                    error = 1000;
                    break;
                case SERVER_ERROR:
                case WARMUP:
                    error = 2000;
                    break;
                // Codes not listed fall here as 1, INTERNAL_ERROR among them, whereas the banner
                // loader maps INTERNAL_ERROR to 1000.
                default:
                    error = 1;
                    break;
            }

            AdError2 adError;
            // When a code is present, its toString becomes the error message.
            if (errorCode == null) {
                adError = new AdError2(error);
            } else {
                adError = new AdError2(error, errorCode.toString());
            }
            // Elapsed time since the "st" stamp: with st 5000 and now 5800 the log shows 800, and
            // a missing stamp counts from 0.
            long duration = System.currentTimeMillis() - item.getLong("st", 0);
            Logger.info("AD.Loader.MopubItl", "onError() " + item.placementId + " error: " +
                    adError.getMessage() + ", duration: " + duration);
            notifyAdError(item, adError);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Logger.info("AD.Loader.MopubItl", "onInterstitialShown()");
            // Impression and click pass the raw interstitial, not the holder, as the ad object.
            notifyAdImpression(interstitial);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Logger.info("AD.Loader.MopubItl", "onInterstitialClicked()");
            notifyClicked(interstitial);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Logger.info("AD.Loader.MopubItl", "onInterstitialDismissed()");

            // Dismissal is reported as event 2 with the interstitial and no extra data.
            notifyEvent(2, interstitial, null);
        }
    }

    /**
     * A showable that allows a single show: once show succeeds, isReady returns false for good.
     */
    private class InterstitialHolder implements AdShowable {

        MoPubInterstitial interstitial;
        private boolean shown;

        InterstitialHolder(MoPubInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public Object getAd() {
            return interstitial;
        }

        @Override
        public void show() {
            // Calling show on an ad that is not ready or was already shown only logs a warning.
            if (!isReady()) {
                Logger.warn("AD.Loader.MopubItl", "#show isCalled but it's not valid");
                return;
            }
            interstitial.show();
            shown = true;
        }

        @Override
        public boolean isReady() {
            if (shown) {
                return false;
            }
            return interstitial != null && interstitial.isReady();
        }
    }

}
