/*
 * Loads AdMob interstitials for requests whose prefix starts with "admobitl". validate refuses
 * requests for API levels below 11, units resting after a no-fill, and one Chrome build on API 26,
 * and then defers to the base checks. doStartLoad checks the rest state again, stamps a start time
 * and initializes AdMob. It then creates the InterstitialAd inside a TaskRunner callback and loads
 * it with a consent-dependent request. The AdMobListener owns one InterstitialWrapper and reports
 * load, failure, open, click and close for it. The wrapper can be shown once, and it checks
 * readiness differently on and off the main thread.
 */
package ads.admob;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.AdMobHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import com.talnero.ads.config.AdConfig;
import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdShowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobInterstitialLoader extends AdMobBaseLoader {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour. onAdLoaded passes this as the second
     * argument of each AdResult.
     */
    public long timeoutMillis = 60 * 60 * 1000L;

    public AdMobInterstitialLoader(AdContext context) {
        super(context);
        sourceId = "admobitl";
    }

    @Override
    public int validate(AdRequest2 request) {
        // 9003: the request is not meant for this loader
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.startsWith("admobitl")) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < 11) {
            // Devices running an API level below 11 get code 9002.
            return 9002;
        }

        // A unit resting after a no-fill returns 1001 so it is not asked again yet.
        if (isBlocked(request)) {
            return 1001;
        }

        if (isChromeBuggy()) {
            // If the Chrome check matches, the request is refused with code 1.
            return 1;
        }

        // The base validation runs last, and only after every local check has passed.
        return super.validate(request);
    }

    public final AdRequest buildAdRequest() {
        AdRequest adRequest;
        // Without consent, the request carries "npa" = "1" in the AdMob network extras, which is
        // AdMob's flag for non-personalized ads.
        if (AdConfig.getInstance().hasConsent()) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return adRequest;
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        // Repeats the no-fill check from validate, so a resting unit is reported as error 1001
        // instead of starting a second load.
        if (isBlocked(request)) {
            notifyAdError(request, new AdError2(1001));
            return;
        }
        Logger.info("AD.Loader.AdMobItl", "doStartLoad() " + request.placementId);
        // The start time is stored under "st". onAdLoaded and onAdFailedToLoad subtract it from
        // the current time to log the load duration.
        request.put("st", System.currentTimeMillis());
        // AdMob is initialized with the application context, but the InterstitialAd itself is
        // built with the adContext context.
        AdMobHelper.initialize(adContext.getContext().getApplicationContext());
        // The ad is created and loaded inside the TaskRunner callback. The callback's Exception
        // argument is not checked.
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void callback(Exception e) {
                InterstitialAd interstitialAd = new InterstitialAd(adContext.getContext());
                interstitialAd.setAdUnitId(request.placementId);
                // The listener creates one wrapper, so every callback from this load reports that
                // same wrapper. It is set before loadAd so the load's result has a receiver.
                interstitialAd.setAdListener(new AdMobListener(request, interstitialAd));
                interstitialAd.loadAd(buildAdRequest());
                Logger.info("AD.Loader.AdMobItl", "doStartLoad ...");
            }
        });
    }

    public class InterstitialWrapper implements AdShowable {

        public InterstitialAd interstitialAd;
        /**
         * Once set to true, this stays true, so isReady returns false from then on.
         */
        public boolean shown;

        public InterstitialWrapper(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.warn("AD.Loader.AdMobItl", "#show isCalled but it's not valid");
                return;
            }
            interstitialAd.show();
            // Each wrapper can be shown only once. Afterwards isReady returns false and show
            // only logs a warning.
            shown = true;
        }

        @Override
        public boolean isReady() {
            // On the main thread, isLoaded() is read directly. Other threads have to go through a
            // posted task.
            final boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
            if (mainThread) {
                return !shown && interstitialAd != null && interstitialAd.isLoaded();
            } else if (!shown && interstitialAd != null) {
                // Off the main thread: ask the ad through a posted task and wait at most 100 ms
                final AtomicBoolean ready = new AtomicBoolean(false);
                final CountDownLatch latch = new CountDownLatch(1);
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception e) {
                        ready.set(interstitialAd.isLoaded());
                        latch.countDown();
                    }
                });
                try {
                    // If the task has not run within 100 ms, ready still holds its initial false,
                    // so the ad counts as not ready. An interrupt also falls through to
                    // ready.get().
                    latch.await(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ready.get();
            } else {
                // An ad that was already shown, or a null ad, returns false at once without
                // posting a task.
                return false;
            }
        }

        @Override
        public Object getAd() {
            return this;
        }
    }

    public class AdMobListener extends AdListener {

        public AdRequest2 request;
        public InterstitialWrapper wrapper;

        public AdMobListener(AdRequest2 request, InterstitialAd interstitialAd) {
            this.request = request;
            this.wrapper = new InterstitialWrapper(interstitialAd);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            notifyClicked(wrapper);
            Logger.info("AD.Loader.AdMobItl", "onAdClicked() " + request.describe());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // A close is reported as event code 2.
            notifyEvent(2, wrapper, null);
            Logger.info("AD.Loader.AdMobItl", "onAdClosed() " + request.describe());
        }

        @Override
        public void onAdFailedToLoad(int error) {
            super.onAdFailedToLoad(error);
            int code;
            // Map AdMob error codes to the loader's error codes
            switch (error) {
                case 0:
                    // In AdMob's legacy constants, 0 means internal error, 1 invalid request, 2
                    // network error and 3 no fill. For example, a network error (2) is reported as
                    // 1000.
                    code = 2001;
                    break;
                case 1:
                    code = 1003;
                    break;
                case 2:
                    code = 1000;
                    break;
                // Only AdMob code 3 rests the unit before reporting 1001. Any code not listed
                // maps to 1.
                case 3:
                    block(request);
                    code = 1001;
                    break;
                default:
                    code = 1;
                    break;
            }
            AdError2 adError = new AdError2(code);
            // If "st" was never stored, the default of 0 makes this the raw current time.
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.info("AD.Loader.AdMobItl", "onError() " + request.placementId + " error: " + adError.getMessage() + ", duration: " + duration);
            notifyAdError(request, adError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            // This is only logged. The impression itself is reported from onAdOpened.
            Logger.info("AD.Loader.AdMobItl", "onAdImpression() " + request.describe() + " impression");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Logger.info("AD.Loader.AdMobItl", "onAdLeftApplication() " + request.describe());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.info("AD.Loader.AdMobItl", "onAdLoaded() " + request.placementId + ", duration: " + duration);
            List<AdResult> results = new ArrayList<>();
            // Every result from this listener carries the same wrapper that the click, open and
            // close callbacks report.
            results.add(new AdResult(request, timeoutMillis, wrapper, getAdExtras(wrapper)));
            notifyLoaded(request, results);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            notifyAdImpression(wrapper);
            Logger.info("AD.Loader.AdMobItl", "onAdOpened() " + request.describe());
        }
    }

    /**
     * This is null until isChromeBuggy first runs and then holds its cached answer. true means
     * interstitials are refused.
     */
    public Boolean interstitialSupported;

    // Interstitials are refused for Chrome 60.0.3112.116 on API 26; the result is cached
    public final boolean isChromeBuggy() {
        try {
            if (interstitialSupported != null) {
                return interstitialSupported;
            }
            // getPackageInfo throws when Chrome is not installed. The catch then caches false, so
            // later calls return false without querying again.
            PackageInfo info = adContext.getContext().getPackageManager().getPackageInfo("com.android.chrome", 0);
            // For example, versionName "60.0.3112.116" on API 26 gives true, but the same version
            // on API 27 gives false. A null versionName would throw here and end in the catch,
            // which caches false.
            interstitialSupported = info.versionName.equals("60.0.3112.116") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
            return interstitialSupported;
        } catch (Exception e) {
            e.printStackTrace();
            return interstitialSupported = false;
        }
    }
}
