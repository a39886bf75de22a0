/*
 * Loads one MoPub banner per ad request and reports it back through the AdLoader notify methods.
 * validate screens a request by OS level, prefix and block state. doStartLoad stamps the start
 * time under "st", makes sure the MoPub SDK is initialized, and then loadAd builds a MoPubView.
 * That view's BannerListener turns the SDK callbacks into loaded, error and click notifications,
 * and the loaded view is handed out wrapped in a BannerHolder.
 */
package ads.loader.mopub;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.utils.app.InstallChecker;

import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MopubBannerLoader extends AdLoader {

    /**
     * Result of InstallChecker for the app's own package name, read once in the constructor and
     * sent with each load as the k_gp keyword.
     */
    private boolean gpInstalled = false;

    public MopubBannerLoader(AdContext adContext) {
        super(adContext);

        sourceId = "mopubbanner";
        gpInstalled = InstallChecker.isInstalled(GlobalStore.getContext(), GlobalStore.getContext().getPackageName());
    }

    /**
     * The first matching check wins: an OS below API 16 gives 9002 even for a null request, then a
     * null request or a prefix not starting with mopubbanner gives 9003, then a blocked placement
     * gives 1001; only a request that passes all three reaches the base validate.
     */
    @Override
    public int validate(AdRequest2 item) {
        if (Build.VERSION.SDK_INT < 16) {
            return 9002;
        }
        if (item == null || TextUtils.isEmpty(item.prefix) || !item.prefix.startsWith("mopubbanner")) {
            return 9003;
        } else if (isBlocked(item)) {
            return 1001;
        } else {
            return super.validate(item);
        }
    }

    /**
     * The block is checked again here because a no-fill can block the placement after validate
     * ran; the "st" stamp is what both listener callbacks subtract from to log the load duration.
     */
    @Override
    public void doStartLoad(final AdRequest2 item) {
        if (isBlocked(item)) {
            notifyAdError(item, new AdError2(1001));
            return;
        }
        item.put("st", System.currentTimeMillis());

        Logger.info("AD.Loader.MopubBanner", "doStartLoad() " + item.placementId);

        // loadAd runs only once the SDK is initialized: directly if it already is, otherwise from
        // the listener that MopubHelper is given along with the request's placement.
        TaskRunner.execute(new TaskRunner.Callback(){
            @Override
            public void callback(Exception e) {
                if (!MoPub.isSdkInitialized()) {
                    MopubHelper.initialize(adContext.getActivity(), item.placementId, new SdkInitializationListener() {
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

    /**
     * Each call creates a fresh MoPubView with its own BannerListener bound to this request, so a
     * view's callbacks report against the request that created it.
     */
    private void loadAd(final AdRequest2 item) {
        MoPubView view = new MoPubView(GlobalStore.getContext());
        view.setAdUnitId(item.placementId);
        view.setBannerAdListener(new BannerListener(item));
        // Autorefresh is off so the view keeps the single ad reported as loaded instead of
        // fetching new ones on its own.
        view.setAutorefreshEnabled(false);
        view.setKeywords("k_gp:" + (gpInstalled ? "yes" : "no"));
        view.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        view.loadAd();
        Logger.info("AD.Loader.MopubBanner", "doStartLoad ...");
    }

    /**
     * Bridges one MoPubView's callbacks to the loader; expand and collapse are only logged.
     */
    private class BannerListener implements MoPubView.BannerAdListener {

        private AdRequest2 item;
        /**
         * Null until onBannerLoaded runs; clicks report this same holder so they match the loaded
         * result.
         */
        private BannerHolder bannerHolder;

        BannerListener(AdRequest2 item) {
            this.item = item;
        }

        @Override
        public void onBannerLoaded(MoPubView mopubView) {
            if (mopubView == null) {
                AdError2 error = new AdError2(1, "loaded ads are empty");
                notifyAdError(item, error);
                return;
            }
            // A missing "st" defaults to 0, which makes the logged duration the full clock time;
            // normally, with st 1000 and now 1450, it logs 450.
            long duration = System.currentTimeMillis() - item.getLong("st", 0);
            bannerHolder = new BannerHolder(mopubView);
            List<AdResult> results = new ArrayList<>();
            // One result per load, wrapping the view with lifetime 3600000 and extras taken from
            // the same holder.
            results.add(new AdResult(item, 3600000, bannerHolder, getAdExtras(bannerHolder)));
            Logger.info("AD.Loader.MopubBanner", "onAdLoaded() " + item.placementId + ", " + "duration: " + duration);
            notifyLoaded(item, results);
        }

        @Override
        public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {
            int errorCode;
            // INTERNAL_ERROR, NETWORK_INVALID_STATE and NO_CONNECTION give 1000, the two no-fill
            // codes give 1001, SERVER_ERROR gives 2000, and every other code, WARMUP included,
            // gives 1.
            switch (moPubErrorCode) {
                case INTERNAL_ERROR:
                case NETWORK_INVALID_STATE:
                case NO_CONNECTION:
                    errorCode = 1000;
                    break;
                case NETWORK_NO_FILL:
                case NO_FILL:
                    errorCode = 1001;
                    // No fill blocks the request's placement before the 1001 error is
                    // reported.
                    MopubBannerLoader.this.block(item);
                    break;
                case SERVER_ERROR:
                    errorCode = 2000;
                    break;
                default:
                    errorCode = 1;
                    break;
            }
            AdError2 error;
            // When a code is present, its toString becomes the error message.
            if (moPubErrorCode == null) {
                error = new AdError2(errorCode);
            } else {
                error = new AdError2(errorCode, moPubErrorCode.toString());
            }
            long duration = System.currentTimeMillis() - item.getLong("st", 0);
            Logger.info("AD.Loader.MopubBanner", "onError() " + item.placementId + " error: " +
                    error.getMessage() + ", duration: " + duration);
            notifyAdError(item, error);
        }

        @Override
        public void onBannerClicked(MoPubView mopubView) {
            notifyClicked(bannerHolder);
            Logger.info("AD.Loader.MopubBanner", "onAdClicked() " + item.describe() + " clicked");
        }

        @Override
        public void onBannerExpanded(MoPubView mopubView) {
            Logger.info("AD.Loader.MopubBanner", "onBannerExpanded() ");
        }

        @Override
        public void onBannerCollapsed(MoPubView mopubView) {
            Logger.info("AD.Loader.MopubBanner", "onBannerCollapsed() ");
        }
    }

    /**
     * Exposes the loaded MoPubView as the view to display.
     */
    private class BannerHolder implements AdViewHolder {

        MoPubView view;

        BannerHolder(MoPubView view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return this.view;
        }
    }

}
