package com.talnero.update.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.update.flow.UpdateConfig;
import app.upgrade.stats.StatsHelper;

import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.jaltaro.assistanttouch.openapi.StatsListener;
import com.talnero.common.assertions.Logger;
import com.talnero.gamestats.GameAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The update module's twin of AssistantZygoteProvider: Android creates it at process start, and
 * its onCreate sets the module up, so the game's main activity gets the update check on create
 * and resume without any call from app code.
 */
public class UpdateZygoteProvider extends ContentProvider {

    public static final String TAG = "UpdateZygoteProvider";

    /** The game's main activity, weakly held, on which the update dialog is shown. */
    public static WeakReference<Activity> hostActivity;

    /** Every created activity until it is destroyed, for finishAllActivities. */
    public static List<Activity> activityList = Collections.synchronizedList(new LinkedList<Activity>());

    @Override
    public boolean onCreate() {
        Context context = getContext();
        UpdateConfig.init(context);
        StatsHelper.init(new StatsListener() {
            @Override
            public void onEvent(Context context, String eventId, HashMap<String, String> infoMap) {
                Logger.debug(TAG, "#onEvent eventId = " + eventId + " infoMap = " + infoMap);
                GameAnalytics.reportEvent(context, eventId, infoMap);
            }
        });
        registerLifecycleCallbacks(context);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static void registerLifecycleCallbacks(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activityList.add(activity);
                if (isMainActivity(activity)) {
                    hostActivity = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every create is followed by a resume, so the check runs here once per showing.
                if (isMainActivity(activity)) {
                    hostActivity = new WeakReference<>(activity);
                    // The automatic check reports to no one: a manual tap's callback heard its own.
                    UpdateConfig.callback = null;
                    UpdateConfig.checkNetworkAndUpdate(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }
        });
    }

    /** Only the main activity hosts the update dialog and runs the check. */
    public static boolean isMainActivity(Activity activity) {
        return activity.getClass().getName().equals(AssistantZygoteProvider.getMainActivityName(activity));
    }

    public static Activity getHostActivity() {
        return hostActivity == null ? null : hostActivity.get();
    }

    /** Finishes every live activity; a forced update that cannot be downloaded ends the game. */
    public static void finishAllActivities() {
        List<Activity> activities;
        synchronized (activityList) {
            activities = new ArrayList<>(activityList);
        }
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
