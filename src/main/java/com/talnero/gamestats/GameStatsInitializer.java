/*
 * Sets up analytics once the Application exists. init registers an InstallReceiver for a custom
 * broadcast action and passes the user tag to StatsDispatcher as its channel. It then runs
 * AnalyticsInitializer and CommonStatsInitializer and finally starts the Flurry agent with an API
 * key read from the manifest meta-data flurry.sdk.API_KEY. Only the Flurry step is guarded by the
 * shared initialized flag; the other steps run again on each init call.
 */
package com.talnero.gamestats;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.talnero.common.analytics.CommonStatsInitializer;
import com.talnero.common.assertions.Logger;
import com.talnero.common.receiver.InstallReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import app.stats3.StatsDispatcher;

public class GameStatsInitializer {


    /**
     * Set only after FlurryAgent builds, so a skipped or failed attempt leaves it false and a
     * later init tries again.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);


    public static void init(Application application, Class topActivity, String userTag) {
        registerInstallReceiver(application);
        setUserTag(userTag);
        AnalyticsInitializer.init(application, topActivity);
        CommonStatsInitializer.init(application);

        initFlurry(application);
        Logger.d("ShareItStats", "Game sdk init success!");
    }

    /**
     * On Android 13 (TIRAMISU) and later, registerReceiver needs an export flag, so
     * RECEIVER_EXPORTED is passed; older versions use the two-argument form. Any registration
     * exception is swallowed, and init continues without the receiver.
     */
    private static void registerInstallReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter("3b4659df5e461c5e625a2c19a9797afc");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(new InstallReceiver(context), filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(new InstallReceiver(context), filter);
            }
        } catch (Exception e) {
        }
    }

    private static void setUserTag(String userTag) {
        StatsDispatcher.setChannel(userTag);
    }

    /**
     * Checks by reflection that the Flurry class exists before touching it, so builds without the
     * library skip setup. A missing key throws IllegalArgumentException when Logger is enabled.
     * The catch of Throwable below logs it, though, so in both cases init finishes without Flurry.
     */
    private static void initFlurry(Application application) {
        if (initialized.get()) {
            return;
        }
        try {
            if (hasClass("com.flurry.android.FlurryAgent")) {
                String apiKey = readFlurryApiKey(application);
                if (TextUtils.isEmpty(apiKey)) {
                    if (Logger.isEnabled()) {
                        throw new IllegalArgumentException("API key not specified, check <meta-data flurry.sdk.API_KEY> in manifest");
                    }
                    return;
                }

                // Turns on Flurry's own uncaught-exception capture and logging.
                new FlurryAgent.Builder()
                        .withCaptureUncaughtExceptions(true)
                        .withLogEnabled(true)
                        .build(application, apiKey);

                initialized.set(true);
            }
        } catch (Throwable th) {
            Logger.e("ShareItStats", "#flurry initialize throwable = " + th);
        }
    }

    /**
     * Catching Throwable covers linkage errors from Class.forName as well as
     * ClassNotFoundException.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            Logger.d("ShareItStats", "#hasClazz hasNo = " + className);
            return false;
        }
    }

    /**
     * Returns null when the package lookup fails, or when metaData is null and the resulting
     * NullPointerException is caught. An absent key also yields null from getString, which
     * initFlurry treats as empty.
     */
    private static String readFlurryApiKey(Application application) {
        //从application的metaData中获取flurry的api key
        String packageName = application.getPackageName();
        String apiKey = null;
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            apiKey = appInfo.metaData.getString("flurry.sdk.API_KEY");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return apiKey;
    }


}
