/*
 * Loads AdColony interstitials and wraps each filled ad so it can be shown at most once. validate
 * admits only requests whose prefix starts with "adcolonyitl". doStartLoad initializes the helper,
 * stamps the start time and requests an interstitial with a listener bound to that request. The
 * listener turns SDK callbacks into loaded, error, impression, click and close notifications, all
 * carrying the ItlAdWrapper it created on fill. Through AdColonyBaseLoader it inherits the
 * "adcolony" network id used when the request manager is chosen.
 */
package ads.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdShowable;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏
 */
public class AdColonyItlLoader extends AdColonyBaseLoader {
    public AdColonyItlLoader(AdContext context) {
        super(context);
        // sourceId is logged by UnifiedAdLoader next to the network id when it builds the request
        // manager.
        sourceId = "adcolonyitl";
    }

    @Override
    public int validate(AdRequest2 loader) {
        // Null or non-matching requests are refused with 9003 before the base validation runs.
        if (loader != null && !TextUtils.isEmpty(loader.getPrefix()) && loader.getPrefix().startsWith("adcolonyitl")) {
            return super.validate(loader);
        }
        return 9003;
    }

    @Override
    public void doStartLoad(AdRequest2 loader) {
        AdColonyHelper.initialize();
        Logger.debug("AD.Loader.AdColonyItl", "doStartLoad  id = " + loader.placementId);
        // The start stamp under "st" lets the fill and no-fill callbacks log the elapsed
        // milliseconds.
        loader.put("st", System.currentTimeMillis());
        AdColony.requestInterstitial(loader.placementId, new ItlListener(loader));
    }

    /**
     * One listener per request; wrapper stays null until onRequestFilled, and the later open,
     * click and close callbacks forward it.
     */
    public class ItlListener extends AdColonyInterstitialListener {
        public AdRequest2 loader;
        public ItlAdWrapper wrapper;

        public ItlListener(AdRequest2 loader) {
            this.loader = loader;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            long duration = System.currentTimeMillis() - loader.getLong("st", 0);
            Logger.debug("AD.Loader.AdColonyItl", "onRequestSuccess   duration = " + duration);
            List<AdResult> result = new ArrayList<>();
            wrapper = new ItlAdWrapper(ad);
            // Extras are taken from the raw interstitial, not from the wrapper as the banner
            // loader does; the result stays cached for one hour (3600 * 1000 ms).
            result.add(new AdResult(loader, 3600 * 1000, wrapper, getAdExtras(ad)));
            notifyLoaded(loader, result);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zoneID) {
            super.onRequestNotFilled(zoneID);
            Logger.debug("AD.Loader.AdColonyItl", "onRequestNotFilled   zone = " + zoneID.getZoneID());

            // A no-fill rests the zone first and is then reported as failed with code 1001.
            block(loader);

            AdError2 error = new AdError2(1001);

            long duration = System.currentTimeMillis() - loader.getLong("st", 0);

            Logger.debug("AD.Loader.AdColonyItl", "AD.Loader.AdColonyItl" + loader.placementId + " error: " + error.getMessage() + ", duration: " + duration);

            notifyAdError(loader, error);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            super.onIAPEvent(ad, productId, engagementType);
            Logger.debug("AD.Loader.AdColonyItl", "onIAPEvent   ad = " + ad);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            Logger.debug("AD.Loader.AdColonyItl", "onOpened   ad = " + ad);
            notifyAdImpression(wrapper);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            Logger.debug("AD.Loader.AdColonyItl", "onClosed   ad = " + ad);
            // Closing is forwarded as event 2 with the wrapper and no extra data.
            notifyEvent(2, wrapper, null);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            Logger.debug("AD.Loader.AdColonyItl", "onExpiring  ad = " + ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            Logger.debug("AD.Loader.AdColonyItl", "onLeftApplication   ad = " + ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            Logger.debug("AD.Loader.AdColonyItl", "onClicked   ad = " + ad);
            notifyClicked(wrapper);
        }
    }

    /**
     * Can be shown at most once. show does nothing after the first show, when there is no ad, or
     * once ad.isExpired() returns true.
     */
    public class ItlAdWrapper implements AdShowable {
        public AdColonyInterstitial ad;
        public boolean shown;

        public ItlAdWrapper(AdColonyInterstitial ad) {
            this.ad = ad;
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.info("AD.Loader.AdColonyItl", "#show isCalled but it's not valid");
                return;
            }
            ad.show();
            // Set only after ad.show() returns, so if that call throws, the wrapper stays valid.
            shown = true;
        }

        @Override
        public boolean isReady() {
            return !shown && ad != null && !ad.isExpired();
        }

        @Override
        public Object getAd() {
            // Returns the wrapper itself, so callers hold the object with the isReady and show
            // guard rather than the bare SDK interstitial.
            return this;
        }
    }
}
