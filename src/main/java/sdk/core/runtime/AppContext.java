/*
 * Starts the ad runtime once per application and tracks the activity on screen. init stores the
 * config and, unless the config's flag is false, registers the lifecycle callbacks, starts the
 * cloud config sync, sets the ready flag and runs the callbacks queued by addReadyCallback. The
 * lifecycle callbacks then keep sdkState, isResumed and the weakly held current activity up to
 * date, and each resume asks FullScreenAdHelper to load ads.
 */
package sdk.core.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.loader.helper.FullScreenAdHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.app.InstallChecker;

import cloud.torranor.CloudConfig;
import cloud.torranor.CloudManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ad runtime: the application and config it was started with, and the activity on screen.
 */
public class AppContext {
    private static final String TAG = "AD.AppContext";

    public static AdConfig config;
    public static Application application;
    public static final AtomicBoolean ready = new AtomicBoolean(false);
    public static volatile boolean isResumed;
    /**
     * The lifecycle state of the last activity that changed: 1 created, 2 started, 3 resumed,
     * 4 paused, 5 stopped, 6 destroyed.
     */
    public static volatile int sdkState;
    /**
     * Whether the app was installed from Google Play.
     */
    public static boolean isFromGp;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final List<Callback> readyCallbacks = new ArrayList<>();

    public interface Callback {
        void onReady();
    }

    /**
     * A config whose flag is false (not the ad process) leaves the runtime unstarted.
     */
    public static void init(Application app, AdConfig adConfig) {
        Logger.debug(TAG, "#init flag = " + adConfig.getFlag());
        // The config and the global context are set even when the flag stops the start, so both
        // can be read from a process that is not the ad process.
        config = adConfig;
        GlobalStore.setContext(app);
        if (Boolean.FALSE.equals(adConfig.getFlag())) {
            return;
        }
        // Registering only when the application changes keeps a repeated init with the same app
        // from adding the callbacks twice.
        if (application != app) {
            app.registerActivityLifecycleCallbacks(lifecycle);
        }
        application = app;
        CloudManager.getInstance().init(app);
        CloudManager.getInstance().syncAsync("app_init");
        CloudConfig.initDefaultLayer(app);
        isFromGp = InstallChecker.isInstalled(app, app.getPackageName());
        List<Callback> callbacks;
        // The ready flag is set and the queue drained under the same lock that addReadyCallback
        // checks, so a callback is either queued before the drain or run at once, and none is
        // lost; the callbacks run outside the lock.
        synchronized (readyCallbacks) {
            ready.set(true);
            callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        for (Callback callback : callbacks) {
            callback.onReady();
        }
    }

    public static boolean isInitialized() {
        return ready.get();
    }

    /**
     * Runs the callback once the runtime is ready, at once if it is.
     */
    public static void addReadyCallback(Callback callback) {
        synchronized (readyCallbacks) {
            if (!ready.get()) {
                readyCallbacks.add(callback);
                return;
            }
        }
        callback.onReady();
    }

    public static Context getContext() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * States 1 to 3 make the activity current, paused and stopped leave it, and a destroy clears
     * it only if it is still current; for example, when A is destroyed after B was created, B
     * stays current.
     */
    private static void onState(Activity activity, int state) {
        sdkState = state;
        if (state <= 3) {
            currentActivity = new WeakReference<>(activity);
        } else if (state == 6 && currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    private static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            onState(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            onState(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onState(activity, 3);
            isResumed = true;
            // Every resume of any activity triggers the automatic full-screen loads.
            FullScreenAdHelper.loadAutoAllTypes("resume");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            isResumed = false;
            onState(activity, 4);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            onState(activity, 5);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onState(activity, 6);
        }
    };
}
