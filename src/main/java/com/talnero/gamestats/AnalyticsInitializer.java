/*
 * Registers one set of activity lifecycle callbacks that turn chosen activity events into
 * GameAnalytics reports. Started, stopped and save-state events report nothing, and each call to
 * init registers a set of its own.
 */
package com.talnero.gamestats;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lets the main activity's lifecycle drive the game reports: created gives app start and game
 * start, resumed game resume, paused game pause, destroyed game end. With no main activity class,
 * every activity counts.
 */
public final class AnalyticsInitializer {

    public static void init(Application application, final Class topActivity) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean isTop(Activity activity) {
                // The class match is exact, so a subclass of topActivity does not count. With a
                // null topActivity, every activity matches.
                return topActivity == null || topActivity == activity.getClass();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // This fires on every creation, including when the system re-creates the activity,
                // such as after a configuration change, so app start and game start are reported
                // again each time.
                if (isTop(activity)) {
                    GameAnalytics.reportAppStart();
                    GameAnalytics.reportGameStart();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isTop(activity)) {
                    GameAnalytics.reportGameResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isTop(activity)) {
                    // Paused always comes before destroyed, so a closing main activity reports a
                    // pause and then an end.
                    GameAnalytics.reportGamePause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isTop(activity)) {
                    GameAnalytics.reportGameEnd();
                }
            }
        });
    }
}
