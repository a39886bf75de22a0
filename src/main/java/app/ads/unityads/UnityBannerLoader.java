/*
 * Loads Unity banner ads through the static UnityBanners API and reports the outcome to the ad
 * framework. validate accepts only matching requests. doStartLoad initializes the SDK helper and
 * stamps a start time. loadBanner then registers a listener for this request and asks the SDK to
 * load into the current activity. The listener turns SDK callbacks into loaded, impression, click
 * and error notifications, and keeps the loaded view in the loader's bannerView field.
 */
package app.ads.unityads;

import android.text.TextUtils;
import android.view.View;

import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.UnityAdsHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;

import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdViewHolder;
import sdk.core.runtime.AppContext;

import java.util.ArrayList;
import java.util.List;

public class UnityBannerLoader extends AdLoader {

    /**
     * Shared with the listener: set when a banner loads and cleared when it is unloaded.
     */
    public View bannerView;

    public UnityBannerLoader(AdContext adContext) {
        super(adContext);
    }

    @Override
    public int validate(AdRequest2 request) {
        // requests this loader does not handle
        if (request == null || TextUtils.isEmpty(request.prefix)) {
            return 9003;
        }

        // Only prefixes starting with "unityadsbanner-320x50" reach base validation; for example
        // "unityadsbanner-300x250" gets 9003.
        if (!request.prefix.startsWith("unityadsbanner-320x50")) {
            return 9003;
        }
        return super.validate(request);
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        UnityAdsHelper.initialize(GlobalStore.getContext());

        Logger.debug("AD.Loader.UnityAdBanner", "doStartLoad() " + request.placementId);
        // The callbacks read "st" to compute load duration; if it were missing, getLong's default
        // of 0 would make the duration the full current epoch time.
        request.put("st", System.currentTimeMillis());

        loadBanner(request);
    }

    public final void loadBanner(AdRequest2 request) {
        // The listener must be set before loadBanner so the load callbacks reach this request.
        UnityBanners.setBannerListener(new BannerEventListener(request));
        UnityBanners.setBannerPosition(BannerPosition.CENTER);
        UnityBanners.loadBanner(AppContext.getCurrentActivity(), request.placementId);
    }

    public class BannerViewHolder implements AdViewHolder {
        public View view;

        public BannerViewHolder(View bannerView) {
            this.view = bannerView;
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public class BannerEventListener implements IUnityBannerListener {

        public AdRequest2 request;
        /**
         * Stays null until onUnityBannerLoaded; the show and click callbacks pass whatever it
         * holds at that moment.
         */
        public BannerViewHolder viewHolder;

        public BannerEventListener(AdRequest2 request) {
            this.request = request;
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            bannerView = view;
            viewHolder = new BannerViewHolder(bannerView);
            Logger.debug("AD.Loader.UnityAdBanner", "onUnityBannerLoaded()");

            final long duration = System.currentTimeMillis() - request.getLong("st", 0L);

            List<AdResult> results = new ArrayList<>();
            // Passes 3600 * 1000 = 3,600,000 milliseconds (one hour) along with the holder and its
            // extras.
            results.add(new AdResult(request, 3600 * 1000L,
                    viewHolder,
                    getAdExtras(viewHolder)));


            Logger.debug("AD.Loader.UnityAdBanner", "onAdLoaded() " + request.placementId + ", duration: " + duration);

            notifyLoaded(request, results);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Clears only the loader's reference; the holder created on load still keeps its view.
            bannerView = null;
            Logger.debug("AD.Loader.UnityAdBanner", "onUnityBannerUnloaded()");
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            Logger.debug("AD.Loader.UnityAdBanner", "onUnityBannerShow()");
            notifyAdImpression(viewHolder);
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            Logger.debug("AD.Loader.UnityAdBanner", "onUnityBannerClick()");
            notifyClicked(viewHolder);
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            Logger.debug("AD.Loader.UnityAdBanner", "onUnityBannerHide()");
        }

        @Override
        public void onUnityBannerError(String message) {
            final AdError2 adError;
            Logger.debug("AD.Loader.UnityAdBanner", "onUnityBannerError() message = " + message);
            // A null message gives an error with code 1 only; otherwise code 1 carries the SDK's
            // message.
            if (message == null) {
                adError = new AdError2(1);
            } else {
                adError = new AdError2(1, message);
            }

            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.debug("AD.Loader.UnityAdBanner", "onError() " + request.placementId + " error: " + adError.getMessage() + ", duration: " + duration);

            notifyAdError(request, adError);
        }
    }
}
