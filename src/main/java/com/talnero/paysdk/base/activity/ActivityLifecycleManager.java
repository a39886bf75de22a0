/*
 * A single shared callbacks object, once registered, acts only for activities whose intent carries
 * the sppManagerKey extra. When such an activity saves its state, PaySessionManager persists its
 * sessions. When it is created from saved state, the session under the intent's key is restored.
 * Other lifecycle events are ignored.
 */
package com.talnero.paysdk.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talnero.common.assertions.Logger;
import com.talnero.paysdk.session.PaySessionManager;

/**
 * Keeps pay sessions across process death: an activity that carries a session key (see
 * PayResultDispatcher.putManagerKey) saves the sessions with its state, and restores its session
 * when it is re-created from that state.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String KEY_MANAGER = "sppManagerKey";

    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is null on a first launch, so a restore happens only when the
        // activity is re-created.
        if (savedInstanceState != null && activity.getIntent().hasExtra(KEY_MANAGER)) {
            // If the extra exists but is not an int, getIntExtra gives the default of 0.
            int managerKey = activity.getIntent().getIntExtra(KEY_MANAGER, 0);
            Logger.debug("SPActivityLifecycle", "restore session " + managerKey);
            PaySessionManager.getInstance().restoreSession(managerKey);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity.getIntent().hasExtra(KEY_MANAGER)) {
            // No key is passed, so what gets saved does not depend on which keyed activity
            // triggered the call.
            PaySessionManager.getInstance().saveSessions();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
