/*
 * Validates banner requests by their source key, then loads one banner per request through the
 * IronSource SDK and reports the outcome to the base loader. The load time is stored on the
 * request under "st" so each result or error can log a duration. On a TaskRunner callback a banner
 * layout is created, given a listener bound to the request and layout, and only then loaded. The
 * listener wraps a loaded layout in a view holder inside a single AdResult, turns failures into
 * AdError2, and reports clicks with the holder it built.
 */
package app.ads.ironsource;

import android.text.TextUtils;
import android.view.View;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.IronSourceHelper;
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

/**
 * Loads banner ads for requests whose source key starts with "ironsourcebanner-320x50".
 */
public class IronSourceBannerLoader extends AdLoader {

    public IronSourceBannerLoader(AdContext sc) {
        super(sc);
    }

    @Override
    public int validate(AdRequest2 request) {
        // This is a prefix match, so any longer key with that prefix is accepted. A null request,
        // an empty key or another prefix gets 9003 before base validation runs.
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.startsWith("ironsourcebanner-320x50")) {
            return 9003;
        }

        return super.validate(request);
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        Logger.debug("AD.Loader.ISBanner", "doStartLoad() " + request.placementId);
        // Stamped before SDK initialization and the queued task, so logged durations include both;
        // getLong falls back to 0 when "st" is absent, which would make the duration the raw
        // current time.
        request.put("st", System.currentTimeMillis());
        IronSourceHelper.initializeIronSource();
        // The callback does not look at e; it always goes on to create the banner.
        TaskRunner.execute(new TaskRunner.Callback() {
            @Override
            public void callback(Exception e) {
                IronSourceBannerLayout bannerLayout = IronSource.createBanner(AppContext.getContext(), ISBannerSize.BANNER);
                // A null layout is reported as error code 1 with a message, and no load is started
                // for this request.
                if (bannerLayout == null) {
                    AdError2 ae = new AdError2(1, "IronSourceBannerLayout = null");
                    long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
                    Logger.debug("AD.Loader.ISBanner", "onError() " + request.placementId + " error: " + ae.getMessage() + ", duration: " + loadDuration);
                    notifyAdError(request, ae);
                    return;
                }
                // A new listener is made for every load, and it is set before loadBanner so the
                // callbacks of this load reach it.
                bannerLayout.setBannerListener(new BannerListener(request, bannerLayout));
                IronSource.loadBanner(bannerLayout, request.placementId);
            }
        });
    }

    public class BannerListener implements com.ironsource.mediationsdk.sdk.BannerListener {

        public AdRequest2 request;
        public IronSourceBannerLayout bannerLayout;
        /**
         * Set in onBannerAdLoaded; a second load callback on the same listener would replace it.
         */
        public BannerViewHolder adWrapper;

        public BannerListener(AdRequest2 request, IronSourceBannerLayout bannerLayout) {
            this.request = request;
            this.bannerLayout = bannerLayout;
        }

        @Override
        public void onBannerAdLoaded() {
            Logger.debug("AD.Loader.ISBanner", "onBannerAdLoaded()");
            long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
            List<AdResult> results = new ArrayList<>();
            adWrapper = new BannerViewHolder(bannerLayout);
            // The lifetime 1L * 60 * 60 * 1000 is 3,600,000 ms, one hour; the leading 1L keeps the
            // product a long.
            results.add(new AdResult(request, 1L * 60 * 60 * 1000, adWrapper, getAdExtras(adWrapper)));
            Logger.debug("AD.Loader.ISBanner", "onAdLoaded() " + request.placementId + ", duration: " + loadDuration);
            notifyLoaded(request, results);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            Logger.debug("AD.Loader.ISBanner", "onBannerAdLoadFailed()   ironSourceError = " + ironSourceError);
            AdError2 ae;
            // Both branches use code 1; only the message differs, and a null error gives an
            // AdError2 built from the code alone.
            if (ironSourceError == null) {
                ae = new AdError2(1);
            } else {
                ae = new AdError2(1, ironSourceError.toString());
            }
            long loadDuration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.debug("AD.Loader.ISBanner", "onError() " + request.placementId + " error: " + ae.getMessage() + ", duration: " + loadDuration);
            notifyAdError(request, ae);
        }

        @Override
        public void onBannerAdClicked() {
            Logger.debug("AD.Loader.ISBanner", "onBannerAdClicked()");
            // adWrapper stays null until onBannerAdLoaded has run, so a click before that passes null.
            notifyClicked(adWrapper);
        }
    }

    public class BannerViewHolder implements AdViewHolder {

        public IronSourceBannerLayout bannerLayout;

        public BannerViewHolder(IronSourceBannerLayout bannerLayout) {
            this.bannerLayout = bannerLayout;
        }

        @Override
        public View getView() {
            // The layout itself is returned as the view, so the host places the SDK's banner
            // layout directly.
            return bannerLayout;
        }
    }
}
