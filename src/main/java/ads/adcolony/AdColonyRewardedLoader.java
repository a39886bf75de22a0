/*
 * Loads and wraps AdColony rewarded ads for requests whose prefix starts with "adcolonyrwd".
 * doStartLoad stamps the request with a start time and asks AdColony for an interstitial, giving
 * it a listener bound to that request. When the request is filled, the listener wraps the ad in a
 * RewardedAd and reports one result. When it is not filled, the listener rests the zone and
 * reports error 1001. The same listener turns open, click and close into impression, click and
 * event 3 for that wrapper. Showing the wrapper registers a RewardListener, which reports each
 * reward as event 4 with its name and amount.
 */
package ads.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.RewardedShowableAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColonyRewardedLoader extends AdColonyBaseLoader {

    public AdColonyRewardedLoader(AdContext context) {
        super(context);
        // The source id is the same string that validate requires as the request prefix.
        sourceId = "adcolonyrwd";
    }

    @Override
    public int validate(AdRequest2 request) {
        // 9003: the request is not meant for this loader
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.startsWith("adcolonyrwd")) {
            return 9003;
        }
        // The base checks run only after the prefix check passes, and any nonzero code they return
        // is passed back unchanged.
        int result = super.validate(request);
        if (result != 0) {
            return result;
        }

        return 0;
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        AdColonyHelper.initialize();
        Logger.info("AD.Loader.AdColonyRwd", "doStartLoad  id = " + request.placementId);
        // The fill and no-fill callbacks subtract this stamp from the current time to log how long
        // the load took. They read it with a default of 0.
        request.put("st", System.currentTimeMillis());
        // Each request gets its own listener, so every callback knows which request it belongs to.
        // The null third argument means no ad options are passed.
        AdColony.requestInterstitial(request.placementId, new AdColonyListener(request), null);
    }

    public class AdColonyListener extends AdColonyInterstitialListener {

        public AdRequest2 request;
        /**
         * This field is set only in onRequestFilled. The open, click and close callbacks pass on
         * whatever it holds at that moment.
         */
        public RewardedAd rewardAd;

        public AdColonyListener(AdRequest2 request) {
            this.request = request;
        }

        @Override
        public void onRequestFilled(final AdColonyInterstitial ad) {
            Logger.info("AD.Loader.AdColonyRwd", "onRequestSuccess   duration = " + (System.currentTimeMillis() - request.getLong("st", 0)));
            List<AdResult> results = new ArrayList<>();
            // The wrapper is kept on this ad's listener so the open, click and close callbacks report
            // the same object that was handed out in the result.
            rewardAd = new RewardedAd(ad);
            // The second argument is 3600000 ms, which is one hour. That is the same value the
            // AdMob interstitial loader uses by default in timeoutMillis.
            results.add(new AdResult(request, 3600000L, rewardAd, getAdExtras(rewardAd)));
            notifyLoaded(request, results);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            super.onIAPEvent(ad, productId, engagementType);
            Logger.info("AD.Loader.AdColonyRwd", "onIAPEvent   ad = " + ad);

        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Logger.info("AD.Loader.AdColonyRwd", "onRequestNotFilled   zone = " + zone);
            // An unfilled request rests its zone before error 1001 is reported.
            block(request);
            AdError2 error = new AdError2(1001);
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.info("AD.Loader.AdColonyRwd", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(request, error);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            Logger.info("AD.Loader.AdColonyRwd", "onOpened   ad = " + ad);
            // Opening the ad is what counts as its impression.
            notifyAdImpression(rewardAd);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            Logger.info("AD.Loader.AdColonyRwd", "onClosed   ad = " + ad);
            // A close is reported as event code 3, where the AdMob interstitial loader uses 2.
            notifyEvent(3, rewardAd, null);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // Expiry is only logged here. isReady checks ad.isExpired() on its own.
            super.onExpiring(ad);
            Logger.info("AD.Loader.AdColonyRwd", "onExpiring  ad = " + ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            Logger.info("AD.Loader.AdColonyRwd", "onLeftApplication   ad = " + ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            Logger.info("AD.Loader.AdColonyRwd", "onClicked   ad = " + ad);
            notifyClicked(rewardAd);
        }

    }

    public class RewardedAd implements RewardedShowableAd {

        public AdColonyInterstitial ad;
        public boolean shown;

        public RewardedAd(AdColonyInterstitial ad) {
            this.ad = ad;
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.warn("AD.Loader.AdColonyRwd", "#show isCalled but it's not valid");
                return;
            }
            // The reward listener is registered before ad.show(), so it is in place for any reward
            // raised while the ad is showing.
            AdColony.setRewardListener(new RewardListener());
            ad.show();
            // Each wrapper can be shown only once. After this, isReady is false and a second
            // show only logs a warning.
            shown = true;
        }

        @Override
        public boolean isReady() {
            // Ready only while not yet shown, the handle is non-null and ad.isExpired() is false.
            return !shown && ad != null && !ad.isExpired();
        }

        @Override
        public Object getAd() {
            // Returns the wrapper rather than the AdColony handle, so it is the same object the
            // listener callbacks report.
            return this;
        }

        public class RewardListener implements AdColonyRewardListener {

            public RewardListener() {
            }

            @Override
            public void onReward(AdColonyReward reward) {
                Logger.info("AD.Loader.AdColonyRwd", "onReward adColonyReward = " + reward);
                Logger.info("AD.Loader.AdColonyRwd", "onRewarded()");

                // A null reward still sends event 4, but with an empty map.
                Map<String, Object> extraInfo = new HashMap<>();
                if (reward != null) {
                    extraInfo.put("reward_type", reward.getRewardName());
                    extraInfo.put("reward_amount", reward.getRewardAmount());
                }
                // RewardedAd.this is the enclosing wrapper, the one that show() was called on.
                notifyEvent(4, RewardedAd.this, extraInfo);
            }
        }
    }
}
