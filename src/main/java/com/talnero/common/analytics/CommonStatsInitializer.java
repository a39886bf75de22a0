/*
 * init stores the Application in GlobalStore and builds three intent filters: device-state
 * actions, package changes and media mount changes. It registers one GlobalReceiver for all three
 * and then starts BackgroundDefaultService. Each call registers the same receiver object again.
 */
package com.talnero.common.analytics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.talnero.common.cache.GlobalStore;
import com.talnero.common.receiver.GlobalReceiver;
import com.talnero.common.services.BackgroundDefaultService;

/**
 * Gives GlobalStore the application context first, then registers GlobalReceiver for the system
 * broadcasts it maps and starts the background stats service.
 */
public final class CommonStatsInitializer {

    public static void init(Application application) {
        // This runs first because Logger.isEnabled and ErrorReporter read their context from
        // GlobalStore.
        GlobalStore.setContext(application);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter with this scheme matches only
        // intents whose data has it.
        packageFilter.addDataScheme("package");
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI, so they need this scheme to match.
        mediaFilter.addDataScheme("file");
        GlobalReceiver receiver = new GlobalReceiver();
        // The filters are kept apart because a filter that names a data scheme matches no intent
        // without data, and the power, screen and user-present broadcasts have none.
        for (IntentFilter each : new IntentFilter[]{filter, packageFilter, mediaFilter}) {
            // From Android 13 a receiver registered at runtime needs an export flag; this one is
            // registered as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(receiver, each, Context.RECEIVER_EXPORTED);
            } else {
                application.registerReceiver(receiver, each);
            }
        }

        BackgroundDefaultService.start(application);
    }
}
