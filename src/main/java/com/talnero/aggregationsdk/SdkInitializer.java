/*
 * Starts the SDK's parts in a fixed order from one SdkConfig: the logger prefix and game stats, a
 * cleared level-start flag, analytics keyed by the ad app id from manifest meta-data, the
 * environment switch, payments, then ads. The other public methods are hooks for the game: login,
 * level start and end (which also turn ads on and off), and event logging. Callbacks given to the
 * pay and ad services send their events back into Stats and GameAnalytics.
 */
package com.talnero.aggregationsdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdManager;
import com.talnero.ads.config.AdSdk;
import com.talnero.ads.config.AdTracker;
import com.talnero.ads.config.TagProvider;
import com.talnero.analytics.AnalyticsCollectorsFactory;
import com.talnero.analytics.Stats;
import com.talnero.lannerex.id.LannerexIdProvider;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.gamestats.GameAnalytics;
import com.talnero.gamestats.GameStatsInitializer;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.pay.entry.SPInitInterface;
import com.talnero.paysdk.pay.entry.SPPayService;

import java.util.HashMap;

public class SdkInitializer {
    static void initSdk(Application application, SdkConfig config) {
        // Set first so every later log line from the shared Logger carries the prefix.
        Logger.setTagPrefix("SU.");
        GameStatsInitializer.init(application, config.getMainActivity(), "1.2.6.0");
        // Cleared on every start. Only gameLevelStart sets it back to true.
        recordGameLevelStart(application, false);
        // Null when the manifest has no meta-data or the lookup fails; it is passed on unchanged
        // to Stats and the pay service.
        String adAppId = getAdAppId(application);
        Stats.init(application, new AnalyticsCollectorsFactory(), adAppId);
        // Runs before initPay, so in Test and Prod the pay build type is already chosen when
        // SPPayService.init is called.
        applyEnvironment(config.getEnv(), application);
        initPay(application, adAppId);
        initAds(application, config);
    }

    public static void applyEnvironment(BuildEnv env, Context context) {
        // Test starts AdSdk, sets the pay build type to Test and turns test logging on. Debug
        // starts AdSdk and turns test logging on but leaves the pay build type as it was. Anything
        // else, including null, selects Prod for payments and logging.
        if (env == BuildEnv.Test) {
            AdSdk.init(context);
            SPPayService.setBuildType(SPBuildType.Test);
            SdkLogger.currentEnv = BuildEnv.Test;
        } else if (env == BuildEnv.Debug) {
            AdSdk.init(context);
            SdkLogger.currentEnv = BuildEnv.Test;
        } else {
            SdkLogger.currentEnv = BuildEnv.Prod;
            SPPayService.setBuildType(SPBuildType.Prod);
        }
        // Reads the app id from the package manager again instead of taking it from the caller.
        SdkLogger.log("SHAREitAggregation", "adAppId=" + getAdAppId(context) + " currentEnv=" + SdkLogger.currentEnv);
    }

    public static void userLogin(Context context,
                                  String gameSecret,
                                  GameLoginHelper.OnLoginCompleteListener listener) {
        // The manifest's ad app id is sent to the login helper as the game's app id, along with
        // the secret.
        GameLoginHelper.getInstance().userLogin(context, getAdAppId(context), gameSecret, listener);
    }

    public static void recordGameLevelStart(Context context, boolean start) {
        // A fresh Preferences wrapper is made on each call; the value lives under the key
        // "gameLevelStart".
        new com.talnero.common.assertions.Preferences(context).putBoolean("gameLevelStart", start);
    }

    /**
     * Pairs with gameLevelEnd. Start records the flag, reports the level and enables ads.
     * Release reports the end and disables ads but leaves the flag set.
     */
    public static void gameLevelStart(String level) {
        // Needs GlobalStore to hold a context already.
        recordGameLevelStart(GlobalStore.getContext(), true);
        GameAnalytics.reportLevelStart(level);
        AdManager.enableAds();
    }

    public static void gameLevelEnd(String level) {
        // Leaves the stored flag true; only the next initSdk clears it.
        GameAnalytics.reportLevelEnd(level);
        AdManager.disableAds();
    }

    public static void logEvent(Context context, String eventName, HashMap<String, String> eventParams) {
        GameAnalytics.logEvent(eventName, eventParams, true);
    }

    private static void initPay(Application application, String adAppId) {
        SPPayService.init(application, adAppId);
        // The pay service reports its events through Stats and takes the device id from
        // LannerexIdProvider; both coordinates are returned as empty strings.
        SPPayService.setInitInterface(new SPInitInterface() {
            @Override
            public void onEvent(Context context, String eventName, HashMap<String, String> params) {
                Stats.onEvent(context, eventName, params);
            }

            @Override
            public String getDeviceIdentification() {
                return LannerexIdProvider.getDeviceId();
            }

            @Override
            public String getLatitude() {
                return "";
            }

            @Override
            public String getLongitude() {
                return "";
            }
        });
    }

    private static void initAds(Application application, SdkConfig config) {
        // The ad target and name come from the main activity and the channel, and the flag comes
        // from the main-process setting. The tag is the logged-in user id, read again at every
        // getTag call. Each tracker method forwards to its own GameAnalytics call: trackEvent to
        // reportEvent, trackClick to reportRandomEvent, trackLoad to reportHighRandomEvent, and
        // the four-argument trackEvent to reportSpecialEvent with the target class.
        AdManager.init(application,
                new AdConfig.Builder()
                        .setTargetClass(config.getMainActivity())
                        .setName(config.getChannel())
                        .setProvider(new TagProvider() {
                            @Override
                            public String getTag() {
                                return GameLoginHelper.getInstance().getUserId();
                            }
                        })
                        .setDebug(config.isDebug())
                        .setFlag(config.getMainProcess())
                        .setTracker(new AdTracker() {
                            @Override
                            public void trackEvent(Context context, String eventId, HashMap<String, String> params) {
                                GameAnalytics.reportEvent(context, eventId, params);
                            }

                            @Override
                            public void trackClick(Context context, String eventId, HashMap<String, String> params) {
                                GameAnalytics.reportRandomEvent(context, eventId, params);
                            }

                            @Override
                            public void trackLoad(Context context, String eventId, HashMap<String, String> params) {
                                GameAnalytics.reportHighRandomEvent(context, eventId, params);
                            }

                            @Override
                            public void trackEvent(Context context,
                                                            String eventId,
                                                            HashMap<String, String> params,
                                                            Class<?> targetClass) {
                                GameAnalytics.reportSpecialEvent(context, eventId, params, targetClass);
                            }
                        })
                        .build()
        );
    }

    private static String getAdAppId(Context context) {
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // When the app has no meta-data, metaData is null; the resulting exception is printed
            // and the method returns null.
            return appInfo.metaData.getString("com.talnero.ads.KEY_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
