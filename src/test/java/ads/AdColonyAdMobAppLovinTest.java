package ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;

import com.talnero.ads.base.AdError2;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdManager;
import com.talnero.ads.facade.BannerAd;
import com.talnero.ads.facade.FullScreenAdListener;
import com.talnero.ads.facade.InterstitialAd;
import com.talnero.ads.facade.RewardedAd;
import com.talnero.common.assertions.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.manager.AdCacheManager;
import adsdk.core.base.AdWrapperLoadListener;
import cloud.torranor.CloudManager;
import stub.ads.AdNetworks;
import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public class AdColonyAdMobAppLovinTest {

    private final List<String> events = new CopyOnWriteArrayList<>();

    private final FullScreenAdListener game = new FullScreenAdListener() {
        @Override
        public void onAdFailed(String unitId, AdError2 error) {
            events.add("failed " + error.getCode());
        }

        @Override
        public void onAdShown(String unitId, String adProvider) {
            events.add("shown " + adProvider);
        }

        @Override
        public void onAdClosed(String unitId, String mAdnName, boolean isVideo) {
            events.add("closed");
        }

        @Override
        public void onAdClicked(String unitId, String adProvider) {
            events.add("clicked");
        }

        @Override
        public void onAdRewarded(String unitId, String adProvider) {
            events.add("rewarded");
        }
    };

    @Before
    public void start() {
        AdNetworks.reset();
        Application app = RuntimeEnvironment.getApplication();
        CloudManager.getInstance().init(app);
        CloudManager.getInstance().storage.put("game_ad", "{\"update_interval\":3600,\"config_version\":\"net7\",\"app_key\":{\"adcolony\":\"colony-app\"},\"layer_config\":["
                + layer("colonyitl", "itl", "adcolony", "adcolonyitl", "z-itl") + ","
                + layer("colonyrwd", "rwd", "adcolony", "adcolonyrwd", "z-rwd1") + ","
                + layer("colonyvideo", "rwd", "adcolony", "adcolonyrwd", "z-rwd2") + ","
                + layer("colonybanner", "banner", "adcolony", "adcolonybanner-320x50", "z-banner") + ","
                + layer("mobitl", "itl", "admob", "admobitl", "admob-unit") + ","
                + layer("lovinitl", "itl", "applovin", "applovinitl", "al-itl") + ","
                + layer("lovinrwd", "rwd", "applovin", "applovinrwd", "al-rwd") + "]}");
        new Preferences(app).putLong("cache_data_time", System.currentTimeMillis());
        AdManager.init(app, new AdConfig.Builder().setFlag(true).build());
    }

    private static String layer(String unitId, String type, String network, String source, String identity) {
        return "{\"pos_id\":\"" + unitId + "\",\"ad_type\":\"" + type + "\",\"network_config\":[{\"name\":\"" + network
                + "\",\"source\":\"" + source + "\",\"identity\":\"" + identity + "\"}]}";
    }

    /** Loads the unit's ad as the game does and waits until it is ready. */
    private static void load(boolean rewarded, String unitId) {
        if (rewarded) {
            RewardedAd.loadAd(unitId);
            Loopers.until(unitId + " to load", () -> RewardedAd.isAdReady(unitId, "test"));
        } else {
            InterstitialAd.loadAd(unitId);
            Loopers.until(unitId + " to load", () -> InterstitialAd.isAdReady(unitId, "test"));
        }
    }

    /** Shows the unit's loaded ad and waits for its close. */
    private List<String> show(boolean rewarded, String unitId) {
        events.clear();
        if (rewarded) {
            RewardedAd.showAd(unitId, game);
        } else {
            InterstitialAd.showAd(unitId, game);
        }
        Loopers.until(unitId + " to close", () -> events.contains("closed"));
        return events;
    }

    /** The code a load of a placement the network does not fill ends with. */
    private static int noFillCode(String source, String placement) {
        AdNetworks.noFill(placement);
        final AtomicReference<AdError2> error = new AtomicReference<>();
        AdCacheManager.startLoad(new AdRequest2(source, source + "_" + placement, placement, 1), new AdWrapperLoadListener() {
            @Override
            public void onAdLoaded(String adGroupId, List<AdResult> adWrappers) {
            }

            @Override
            public void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception) {
                error.set(exception);
            }
        });
        Loopers.until(placement + " to fail", () -> error.get() != null);
        return error.get().getCode();
    }

    @Test
    public void adColonyStartsWithTheCloudAppKeyAndShowsItsAds() {
        load(false, "colonyitl");
        assertEquals(Arrays.asList("shown adcolonyitl_z-itl", "closed"), show(false, "colonyitl"));
        // The loader's newer ad (colonyvideo) does not take the events of the one shown.
        load(true, "colonyrwd");
        load(true, "colonyvideo");
        assertEquals(Arrays.asList("shown adcolonyrwd_z-rwd1", "rewarded", "closed"), show(true, "colonyrwd"));
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().visible().get();
        BannerAd.showBannerWithActivity("colonybanner", activity, Gravity.BOTTOM);
        Loopers.until("the banner on screen", () -> AdNetworks.shows.contains("adcolony/z-banner"));
        assertEquals(Collections.singletonList("adcolony/colony-app"), AdNetworks.starts);
        assertEquals(1001, noFillCode("adcolonyrwd", "z-empty"));
    }

    @Test
    public void adMobShowsItsInterstitialAndMapsNoFill() {
        load(false, "mobitl");
        assertEquals(Arrays.asList("shown admobitl_admob-unit", "closed"), show(false, "mobitl"));
        assertEquals(1001, noFillCode("admobitl", "admob-empty"));
    }

    @Test
    public void appLovinStartsOnceAndShowsItsAds() {
        load(false, "lovinitl");
        load(true, "lovinrwd");
        assertEquals(Arrays.asList("shown applovinitl_al-itl", "closed"), show(false, "lovinitl"));
        assertEquals(Arrays.asList("shown applovinrwd_al-rwd", "rewarded", "closed"), show(true, "lovinrwd"));
        assertEquals(Collections.singletonList("applovin"), AdNetworks.starts);
        assertEquals(1001, noFillCode("applovinitl", "al-empty"));
    }
}
