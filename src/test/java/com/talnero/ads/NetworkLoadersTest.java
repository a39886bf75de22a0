/*
 * Sets up a one-network ad config per test and drives that network's ads both directly and through
 * the game. start lets the host's start-up config sync finish, then writes a game_ad config into
 * the CloudManager storage. That config has app keys for four networks and one source per unit,
 * with the placement named "network-type". The assertion helpers call AdCacheManager.startLoad
 * with hand-built AdRequest2 objects, bypassing the game. showAll goes through SUnitSDK and checks
 * that the stub recorded an interstitial, a rewarded ad and a banner, in that order.
 */
package com.talnero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Preferences;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CocosSDK;
import org.cocos2dx.javascript.SDK.SUnitSDK;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdShowable;
import ads.core.RewardedShowableAd;
import ads.manager.AdCacheManager;
import adsdk.core.base.AdWrapperLoadListener;
import cloud.torranor.CloudManager;
import example.StartExample;
import stub.ads.AdNetworks;
import testing.Loopers;

/**
 * Fyber, MoPub, IronSource and Unity Ads: each network's loaders load and show for the game, and
 * a no-fill of a placement reaches the engine as the code its loader names. Each test checks the
 * no-fill before the game's own loads start, as the networks report through one listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLoadersTest {

    /**
     * This list is emptied before each test, so the contains checks see only this test's events.
     */
    private final List<String> game = CocosSDK.getInstance().events;
    private SUnitSDK sdk;

    @Before
    public void clear() {
        AdNetworks.reset();
        game.clear();
    }

    /**
     * The host's start, then the ad config as the config server would store it: the networks'
     * app keys, and the game's three units, each one source with placement network-unit.
     */
    private void start(String network, String itl, String rwd, String banner) throws Exception {
        StartExample.host();
        // The wait comes first so that the start-up sync's own config is already in place before
        // this write replaces it.
        Loopers.until("the config sync at start", () -> new Preferences(RuntimeEnvironment.getApplication(), "init").getBoolean("cloud_init", false));
        CloudManager.getInstance().storage.put("game_ad", "{\"update_interval\":3600,\"config_version\":\"" + network + "\","
                + "\"app_key\":{\"fyber\":\"fyber-app\",\"ironsource\":\"ironsource-app\",\"unityads\":\"unity-game\",\"mopub\":\"mopub-unit\"},\"layer_config\":["
                + layer("YOUR_INTERSTITIAL_ID", "itl", network, itl) + "," + layer("YOUR_REWARDED_ID", "rwd", network, rwd) + ","
                + layer("YOUR_BANNER_ID", "banner", network, banner) + "]}");
    }

    private static String layer(String unitId, String type, String network, String source) {
        // For ("YOUR_BANNER_ID", "banner", "fyber", "fyberbanner-320x50") this gives the identity
        // "fyber-banner", which the stub later records as "fyber/fyber-banner".
        return "{\"pos_id\":\"" + unitId + "\",\"ad_type\":\"" + type + "\",\"network_config\":[{\"name\":\"" + network
                + "\",\"source\":\"" + source + "\",\"identity\":\"" + network + "-" + type + "\"}]}";
    }

    private void openGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        sdk = SUnitSDK.getInstance();
    }

    private static void assertNoFill(String source, int code) {
        // The placement "empty-" plus the source is set to no-fill before the load starts.
        AdNetworks.noFill("empty-" + source);
        AtomicReference<AdError2> error = new AtomicReference<>();
        // The load goes straight to the cache manager for the named source, with the no-fill
        // placement and without the game.
        AdCacheManager.startLoad(new AdRequest2(source, source + "_empty", "empty-" + source, 1), new AdWrapperLoadListener() {
            @Override
            public void onAdLoaded(String adGroupId, List<AdResult> adWrappers) {
            }

            @Override
            public void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception) {
                error.set(exception);
            }
        });
        Loopers.until(source + "'s no-fill", () -> error.get() != null);
        // The source serves as the failure message, so a wrong code names the loader that gave it.
        assertEquals(source, code, error.get().getCode());
    }

    /**
     * Loads of the placements started at once through one loader each bring their own ad: a
     * full-screen one, shown, shows its own placement.
     */
    private static void assertLoadsAtOnce(String network, String source, String... placements) {
        // Results are keyed by placement, so the checks can tell which load brought which ad.
        Map<String, AdResult> loaded = new ConcurrentHashMap<>();
        for (String placement : placements) {
            // Every load starts before any wait, so they all go through the one source's loader at
            // once.
            AdCacheManager.startLoad(new AdRequest2(source, source + "_" + placement, placement, 1), new AdWrapperLoadListener() {
                @Override
                public void onAdLoaded(String adGroupId, List<AdResult> adWrappers) {
                    loaded.put(placement, adWrappers.get(0));
                }

                @Override
                public void onAdError(String adGroupId, String adUnitId, String errRequestId, AdError2 exception) {
                }
            });
        }
        // The poll ends once every placement has reported a load; an errored load is never
        // recorded, so the poll keeps waiting.
        Loopers.until(source + "'s loads at once", () -> loaded.size() == placements.length);
        for (String placement : placements) {
            Object ad = loaded.get(placement).getShowable();
            if (ad instanceof AdShowable) {
                ((AdShowable) ad).show();
            } else if (ad instanceof RewardedShowableAd) {
                ((RewardedShowableAd) ad).show();
            } else {
                // A showable of neither kind is only checked to have loaded, and nothing is shown
                // for it.
                continue;
            }
            // Each show must record exactly its own placement, and the list is cleared so the next
            // placement's check starts empty.
            assertEquals(Arrays.asList(network + "/" + placement), AdNetworks.shows);
            AdNetworks.shows.clear();
        }
    }

    /**
     * An interstitial and a rewarded ad shown and closed for the game, then the banner on screen.
     */
    private void showAll(String network) {
        openGame();
        Loopers.until("an interstitial to show", () -> sdk.checkInterstitialAd() && sdk.showInterstitialAd("level_end"));
        Loopers.until("its close", () -> game.contains("ad/InterstitialShowSuccess"));
        Loopers.until("a rewarded ad to show", () -> sdk.rewardedAdIsLoad() && sdk.showRewardedAd("res", "coins", ""));
        Loopers.until("its close", () -> game.contains("OnRewardAdCompleted"));
        assertTrue(game.contains("ad/rewardAdCompleted_coins"));
        sdk.showBanner(true);
        // The banner is the third show, after the two full-screen ones.
        Loopers.until("the banner on screen", () -> AdNetworks.shows.size() == 3);
        // Each show uses the placement the config gave its unit, such as "fyber/fyber-itl".
        assertEquals(Arrays.asList(network + "/" + network + "-itl", network + "/" + network + "-rwd", network + "/" + network + "-banner"), AdNetworks.shows);
    }

    @Test
    public void fyber() throws Exception {
        start("fyber", "fyberitl", "fyberrwd", "fyberbanner-320x50");
        // Fyber's full-screen loaders report every failure as 0, its banner as 1.
        assertNoFill("fyberitl", 0);
        assertNoFill("fyberbanner-320x50", 1);
        showAll("fyber");
    }

    /**
     * The game's cached Fyber ads outlive later loads of their loaders and show and reward as
     * themselves.
     */
    @Test
    public void fyberLaterLoads() throws Exception {
        start("fyber", "fyberitl", "fyberrwd", "fyberbanner-320x50");
        openGame();
        // The game's own interstitial and rewarded ads are loaded before the extra loads start.
        Loopers.until("the game's ads", () -> sdk.checkInterstitialAd() && sdk.rewardedAdIsLoad());
        assertLoadsAtOnce("fyber", "fyberitl", "fyber-itl-2", "fyber-itl-3");
        assertLoadsAtOnce("fyber", "fyberrwd", "fyber-rwd-2", "fyber-rwd-3");
        assertLoadsAtOnce("fyber", "fyberbanner-320x50", "fyber-banner-2", "fyber-banner-3");
        assertTrue(sdk.showInterstitialAd("level_end"));
        Loopers.until("its close", () -> game.contains("ad/InterstitialShowSuccess"));
        assertTrue(sdk.showRewardedAd("res", "coins", ""));
        Loopers.until("its close", () -> game.contains("OnRewardAdCompleted"));
        assertTrue(game.contains("ad/rewardAdCompleted_coins"));
        // Only the game's own placements show here; the shows from the extra loads were cleared as
        // each was checked.
        assertEquals(Arrays.asList("fyber/fyber-itl", "fyber/fyber-rwd"), AdNetworks.shows);
        // After showing, the game's ads load again and become ready.
        Loopers.until("the game's next ads", () -> sdk.checkInterstitialAd() && sdk.rewardedAdIsLoad());
    }

    @Test
    public void mopub() throws Exception {
        start("mopub", "mopubitl", "mopubrwd", "mopubbanner");
        // MoPub's rewarded loader reports a no-fill as 1001.
        assertNoFill("mopubrwd", 1001);
        assertLoadsAtOnce("mopub", "mopubrwd", "mopub-rwd-2", "mopub-rwd-3");
        showAll("mopub");
    }

    @Test
    public void ironSource() throws Exception {
        start("ironsource", "ironsourceitl", "ironsourcerwd", "ironsourcebanner-320x50");
        // IronSource's interstitial loader also reports a no-fill as 1001.
        assertNoFill("ironsourceitl", 1001);
        assertLoadsAtOnce("ironsource", "ironsourceitl", "ironsource-itl-2", "ironsource-itl-3");
        assertLoadsAtOnce("ironsource", "ironsourcerwd", "ironsource-rwd-2", "ironsource-rwd-3");
        showAll("ironsource");
    }

    @Test
    public void unityBanner() throws Exception {
        start("unityads", "unityadsitl", "unityadsrwd", "unityadsbanner-320x50");
        openGame();
        // Passing false places the banner at the bottom.
        sdk.showBanner(false);
        Loopers.until("the banner on screen", () -> AdNetworks.shows.contains("unityads/unityads-banner"));
        // Here the no-fill check runs after the game is open, and the banner loader reports it as
        // 1.
        assertNoFill("unityadsbanner-320x50", 1);
    }
}
