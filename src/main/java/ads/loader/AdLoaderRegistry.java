/*
 * Builds the loader list lazily on the first getLoader call, with AdLoaderManager's shared
 * AdContext, and keeps it for the life of the process. Lookup makes two ordered passes over that
 * list under the class lock: first an exact source-key match, then the first loader that accepts
 * the request. List order settles which loader wins.
 */
package ads.loader;

import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;

import ad.loader.fb.FbBannerLoader;
import ad.loader.fb.FbInterstitialLoader;
import ad.loader.fb.FbNativeBannerLoader;
import ad.loader.fb.FbNativeLoader;
import ad.loader.fb.FbRewardedLoader;
import ads.adcolony.AdColonyBannerLoader;
import ads.adcolony.AdColonyItlLoader;
import ads.adcolony.AdColonyRewardedLoader;
import ads.admob.AdMobInterstitialLoader;
import ads.applovin.AppLovinBannerLoader;
import ads.applovin.AppLovinInterstitialLoader;
import ads.applovin.AppLovinRewardedLoader;
import ads.fyber.FyberBannerLoader;
import ads.fyber.FyberInterstitialLoader;
import ads.fyber.FyberRewardedLoader;
import ads.loader.mopub.MopubBannerLoader;
import ads.loader.mopub.MopubInterstitialLoader;
import ads.loader.mopub.MopubRewardedLoader;
import app.ads.ironsource.IronSourceBannerLoader;
import app.ads.ironsource.IronSourceInterstitialLoader;
import app.ads.ironsource.IronSourceRewardedLoader;
import app.ads.unityads.UnityBannerLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The network loaders, each created once, on first use. A request goes to the loader whose
 * source key (sourceId or a registered source) is the request's, else to the first loader that
 * does not turn it down as another source's (9003).
 */
public class AdLoaderRegistry {
    /**
     * Null until the first getLoader; it is filled and read only under the class lock.
     */
    private static List<AdLoader> loaders;

    /**
     * One line per loader.
     */
    private static void createLoaders(AdContext context) {
        // Order matters: the second lookup pass returns the earliest loader that accepts a
        // request, so moving a line can change which loader serves it.
        loaders.add(new FbNativeLoader(context));
        loaders.add(new FbNativeBannerLoader(context));
        loaders.add(new FbBannerLoader(context));
        loaders.add(new FbInterstitialLoader(context));
        loaders.add(new FbRewardedLoader(context));
        loaders.add(new AdColonyBannerLoader(context));
        loaders.add(new AdColonyItlLoader(context));
        loaders.add(new AdColonyRewardedLoader(context));
        loaders.add(new AdMobInterstitialLoader(context));
        loaders.add(new AppLovinBannerLoader(context));
        loaders.add(new AppLovinInterstitialLoader(context));
        loaders.add(new AppLovinRewardedLoader(context));
        loaders.add(new FyberBannerLoader(context));
        loaders.add(new FyberInterstitialLoader(context));
        loaders.add(new FyberRewardedLoader(context));
        loaders.add(new MopubBannerLoader(context));
        loaders.add(new MopubInterstitialLoader(context));
        loaders.add(new MopubRewardedLoader(context));
        loaders.add(new IronSourceBannerLoader(context));
        loaders.add(new IronSourceInterstitialLoader(context));
        loaders.add(new IronSourceRewardedLoader(context));
        loaders.add(new UnityBannerLoader(context));
    }

    public static synchronized AdLoader getLoader(AdRequest2 request) {
        if (loaders == null) {
            loaders = new ArrayList<>();
            // Also creates the AdLoaderManager singleton, and its thread, if nothing has done so
            // yet.
            createLoaders(AdLoaderManager.getInstance().getAdContext());
        }
        for (AdLoader loader : loaders) {
            // A key match is returned without calling validate; a null prefix skips this pass.
            if (request.prefix != null && (request.prefix.equals(loader.sourceId) || loader.sources.contains(request.prefix))) {
                return loader;
            }
        }
        for (AdLoader loader : loaders) {
            // validate is tried on each loader in turn until one returns anything but 9003; for
            // example 9003, 9003, 0 picks the third.
            if (loader.validate(request) != 9003) {
                return loader;
            }
        }
        // Every loader turned the request down; startLoad reports this to its listener as error
        // 9003.
        return null;
    }
}
