/*
 * Checks the game-facing ad flow under Robolectric, with Facebook placements served by the
 * AdNetworks stub. The stub records each show as "network/placement" and can be told to no-fill or
 * fail a placement. Each test stores a ready ad config in the "cloud_torranor" preferences, starts
 * the host and opens AppActivity to get the SUnitSDK bridge, then polls until an ad is ready
 * before showing it. What reaches the game is read from the CocosSDK events and the scripts passed
 * to the JavaScript bridge. One test works on the ad cache table alone.
 */
package com.talnero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talnero.ads.base.AdError2;
import com.talnero.ads.facade.AdLoadListener;
import com.talnero.ads.facade.AdResponse;
import com.talnero.ads.facade.RewardedAd;
import com.talnero.ads.loader.helper.FullScreenAdHelper;
import com.talnero.common.assertions.Preferences;
import com.talnero.resource.ResourceIds;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CocosSDK;
import org.cocos2dx.javascript.SDK.SUnitSDK;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ad.cache.DbCacheHelper;
import example.StartExample;
import stub.ads.AdNetworks;
import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Both lists are emptied before each test, so the exact-list assertions see only this test's
     * entries.
     */
    private final List<String> game = CocosSDK.getInstance().events;
    private final List<String> script = Cocos2dxJavascriptJavaBridge.evaluated;
    private final Application app = RuntimeEnvironment.getApplication();
    private SUnitSDK sdk;
    private AppActivity activity;

    @Before
    public void clear() {
        AdNetworks.reset();
        game.clear();
        script.clear();
    }

    /**
     * The ad config as the config server left it stored (fetched just now): its layers are the
     * game's three units, each a list of Facebook placements. Then the host's start.
     */
    private void start(String version, String itl, String rwd, String banner) throws Exception {
        // The config is written before the host starts, so the host finds it already stored.
        new Preferences(app, "cloud_torranor").putString("game_ad", "{\"update_interval\":3600,\"config_version\":\"" + version
                + "\",\"layer_config\":[" + layer("YOUR_INTERSTITIAL_ID", "itl", "fbitl", itl) + ","
                + layer("YOUR_REWARDED_ID", "rwd", "fbrwd", rwd) + "," + layer("YOUR_BANNER_ID", "banner", "fbbanner", banner) + "]}");
        // Stamping the cache time as now, with an update_interval of 3600 s, keeps the stored
        // config from being due for a fetch at start-up.
        new Preferences(app).putLong("cache_data_time", System.currentTimeMillis());
        StartExample.host();
    }

    /** The game's activity, which starts the game bridge. */
    private void openGame() {
        // setup takes the activity through create and resume, and the SUnitSDK instance is fetched
        // only after that.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        sdk = SUnitSDK.getInstance();
    }

    private static String layer(String unitId, String type, String source, String placements) {
        StringBuilder networks = new StringBuilder();
        // Comma-separated placements become network entries in the same order, which is the
        // waterfall order: "a,b" yields a, then b.
        for (String placement : placements.split(",")) {
            // A comma is written only before the second and later entries.
            networks.append(networks.length() == 0 ? "" : ",")
                    .append("{\"name\":\"facebook\",\"source\":\"").append(source).append("\",\"identity\":\"").append(placement).append("\"}");
        }
        return "{\"pos_id\":\"" + unitId + "\",\"ad_type\":\"" + type + "\",\"network_config\":[" + networks + "]}";
    }

    @Test
    public void interstitialIsShownAndClosedForTheGame() throws Exception {
        start("itl", "itl-a", "rwd-a", "banner-a");
        openGame();
        // With &&, a show is tried only once the check reports a loaded ad, and the poll repeats
        // until the show returns true.
        Loopers.until("an interstitial to show", () -> sdk.checkInterstitialAd() && sdk.showInterstitialAd("level_end"));
        Loopers.until("its close", () -> game.contains("ad/InterstitialShowSuccess"));
        // Showing the ad sends exactly one script line to the bridge, which sets
        // Global.isAdHideScene.
        assertEquals(Collections.singletonList("Global.isAdHideScene = true"), script);
        assertEquals(Collections.singletonList("facebook/itl-a"), AdNetworks.shows);
    }

    @Test
    public void waterfallMovesToTheNextSourceOnANoFill() throws Exception {
        // The first placement is set to no-fill before the host starts, so the waterfall has to
        // fall through to the second one.
        AdNetworks.noFill("itl-empty");
        start("waterfall", "itl-empty,itl-full", "rwd-a", "banner-a");
        openGame();
        Loopers.until("an interstitial to show", () -> sdk.checkInterstitialAd() && sdk.showInterstitialAd("level_end"));
        Loopers.until("its close", () -> game.contains("ad/InterstitialShowSuccess"));
        assertEquals(Collections.singletonList("facebook/itl-full"), AdNetworks.shows);
    }

    @Test
    public void rewardedAdCompletesForTheGame() throws Exception {
        start("rwd", "itl-a", "rwd-a", "banner-a");
        openGame();
        Loopers.until("a rewarded ad to show", () -> sdk.rewardedAdIsLoad() && sdk.showRewardedAd("res", "coins", ""));
        Loopers.until("its close", () -> game.contains("OnRewardAdCompleted"));
        // Completion reaches the game as two events in this order, the second naming the reward
        // "coins" passed to showRewardedAd.
        assertEquals(Arrays.asList("OnRewardAdCompleted", "ad/rewardAdCompleted_coins"), game);
        assertEquals(Collections.singletonList("Global.isAdHideScene = true"), script);
    }

    @Test
    public void rewardedAdFailsWhenTheAdErrors() throws Exception {
        // The only rewarded placement is made to error, so the unit has no other source to fall
        // back on.
        AdNetworks.error("rwd-broken");
        start("rwd-error", "itl-a", "rwd-broken", "banner-a");
        AtomicReference<AdError2> error = new AtomicReference<>();
        // The game's own listener, before the activity's resume starts the auto-loads.
        Loopers.until("no auto-load round", () -> !FullScreenAdHelper.isAutoLoading.get());
        // This listener is attached straight through RewardedAd for the rewarded unit, and it
        // records the error.
        RewardedAd.loadAd("YOUR_REWARDED_ID", new AdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdResponse response) {
            }

            @Override
            public void onAdError(String unitId, AdError2 adError) {
                error.set(adError);
            }
        });
        openGame();
        Loopers.until("the failed load", () -> error.get() != null);
        // With the load failed there is no ad to show, so the combined check and show gives false.
        assertFalse(sdk.rewardedAdIsLoad() && sdk.showRewardedAd("res", "coins", ""));
        assertTrue(game.isEmpty());
        assertTrue(AdNetworks.shows.isEmpty());
    }

    @Test
    public void bannerIsShownAtTopAndBottomAndHidden() throws Exception {
        start("banner", "itl-a", "rwd-a", "banner-a");
        openGame();
        // Passing true places the banner at the top and false at the bottom, as the two gravity
        // checks show.
        sdk.showBanner(true);
        FrameLayout banner = activity.findViewById(ResourceIds.ViewIds.banner_view);
        // The container gains its single child once the banner ad has loaded and been placed.
        Loopers.until("the banner", () -> banner.getChildCount() == 1);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(Collections.singletonList("facebook/banner-a"), AdNetworks.shows);
        sdk.showBanner(false);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        sdk.hiddenBannerAd();
        // Hiding the banner leaves its container GONE.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void expiredAdsAreClearedFromTheCacheTable() {
        // Two rows for the same unit are inserted with the same expire value of 1, differing only
        // in their key.
        SQLiteDatabase db = DbCacheHelper.getHelper(app).getWritableDatabase();
        for (String key : new String[]{"expired", "kept"}) {
            ContentValues row = new ContentValues();
            row.put("key", key);
            row.put("p_id", "YOUR_INTERSTITIAL_ID");
            row.put("expire", 1L);
            db.insert("sharemob_ad_cache", null, row);
        }
        DbCacheHelper.clearExpireAd(app, "expired", "YOUR_INTERSTITIAL_ID");
        // The delete is polled for, as it may complete after the call returns.
        Loopers.until("the expired row to go", () -> DatabaseUtils.queryNumEntries(db, "sharemob_ad_cache", "key=?", new String[]{"expired"}) == 0);
        // The row with the other key stays, so clearing goes by key and not by the expire value
        // alone.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sharemob_ad_cache"));
    }
}
