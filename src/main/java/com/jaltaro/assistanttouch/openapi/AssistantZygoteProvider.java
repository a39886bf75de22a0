/*
 * Runs app-wide setup from a ContentProvider's onCreate, which Android calls for declared
 * providers before the Application's onCreate; the provider's data operations do nothing. Setup
 * stores the application context, registers activity lifecycle callbacks and, only in the main
 * process, installs a stats listener that forwards events to GameAnalytics. The callbacks point a
 * weak reference at the main activity when it is created or resumed and clear it when it stops;
 * each create or resume also schedules the floating entrance popup, which is shown on that
 * activity's window. Separately, every activity is held in a synchronized list from creation to
 * destruction. The main activity's class name is resolved from manifest meta-data or the launcher
 * entry and cached in a static field.
 */
package com.jaltaro.assistanttouch.openapi;

import app.assistant.item.BallItem;
import assistant.manager.DeviceUtils;
import app.ui.FloatBallPopup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;
import com.talnero.gamestats.GameAnalytics;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AssistantZygoteProvider extends ContentProvider {

    public static final String TAG = "AssistantZygoteProvider";

    /**
     * All setup runs synchronously inside this call, using the provider's own context. Returning
     * false is the ContentProvider signal for a provider that failed to load, but the setup has
     * already taken effect by then.
     */
    @Override
    public boolean onCreate() {
        Context appContext = getContext();
        initModules(appContext);
        return false;
    }

    /**
     * No table backs this provider: query and getType give null, insert gives null, and update and
     * delete report 0 rows.
     */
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

    /**
     * Runs three steps in order: store the application context in OpenApiHelper, hook the activity
     * lifecycle, then install the stats reporter. The first two run in every process that creates
     * this provider; the last returns early outside the main process.
     */
    private void initModules(Context context) {
        OpenApiHelper.init(context);
        registerLifecycleCallbacks(context);
        initStats(context);
    }

    /**
     * The installed listener logs each event's id and details, then passes them unchanged to
     * GameAnalytics.reportEvent, using the context given to onEvent rather than the one passed
     * here.
     */
    public static void initStats(final Context context) {
        // In any process but the main one, DeviceUtils.reporter stays unset, so no stats are
        // forwarded from there.
        if (!isMainProcess(context)) {
            Log.w(TAG, "#initAdStats !isMainProcess");
            return;
        }

        StatsListener statsListener = new StatsListener() {
            @Override
            public void onEvent(Context context, String eventId, HashMap<String, String> infoMap) {
                // infoMap.toString() runs before forwarding, so a null map throws here rather than
                // inside GameAnalytics.
                Logger.debug(getTag(), "#onEvent eventId = " + eventId + " infoMap = " + infoMap.toString());
                GameAnalytics.reportEvent(context, eventId, infoMap);
            }
        };

        Log.d("Update.StatsHelper", String.format("#init TIMESTAMP[%s]", System.currentTimeMillis()));
        // Storing the listener is the last step. Calling initStats again replaces the earlier
        // listener with a new one.
        DeviceUtils.reporter = statsListener;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Matches this process's pid against the running app processes to find its name, then compares
     * that name with the package name. Android names the default process after the package, so a
     * secondary process named like pkg:remote gives false. A pid missing from the list also gives
     * false, because the name then stays empty.
     */
    public static boolean isMainProcess(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        String mainProcessName = "";

        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                mainProcessName = info.processName;
            }
        }

        return context.getPackageName().equals(mainProcessName);
    }


    /**
     * Cache for loadMainActivityName. Once it holds a non-empty name, no further lookup happens.
     */
    public static String mainActivityName = "";

    /**
     * Called by the lifecycle callbacks on each create and resume of the main activity.
     */
    public static void refreshFloatPopup() {
        scheduleFloatPopup();
    }

    // Shows the floating entrance once the popup, its entrance item and a top activity are available.
    public static void scheduleFloatPopup() {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void callback(Exception e) {
                // The popup singleton is created on first use and then reused, so its position,
                // entrance item and delay fields carry over between runs.
                if (FloatBallPopup.instance == null) {
                    FloatBallPopup.instance = new FloatBallPopup();
                }

                FloatBallPopup popup = FloatBallPopup.instance;
                final BallItem ballItem = popup.entranceItem;
                // The guards are checked in order: the item exists, its show flag is set, a top
                // activity exists, and the popup is not already showing. The first guard that
                // fails only logs, which ends this run, so a popup that is already showing is left
                // untouched.
                if (ballItem == null) {
                    Logger.info("AT.FloatPopupView", "#show return, mEntranceItem = null");

                } else if (!ballItem.show) {
                    Logger.info("AT.FloatPopupView", "#show return, mEntranceItem.isShow() = " + popup.entranceItem.show);

                } else if (getTopActivity() == null) {
                    Logger.info("AT.FloatPopupView", "#show return, getTopActivity() = null");

                } else if (!FloatBallPopup.instance.isShowing()) {
                    Logger.debug("AT.FloatPopupView", "#show");
                    // The offset comes from the popup's stored ballX and ballY. recordShown and
                    // delayControlBall are reached only on this branch, right after a show.
                    FloatBallPopup.instance.showAtLocation(getTopActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, popup.ballX, popup.ballY);
                    popup.entranceItem.recordShown(getTopActivity());
                    popup.delayControlBall(FloatBallPopup.STATE_TRANSPARENT, popup.transparentDelay);
                }
            }
        }, 0L, 1000L);
    }

    /**
     * Does nothing if the context is null or its application context is not an Application. In
     * that case the top activity stays unset and the activity list stays empty.
     */
    public static void registerLifecycleCallbacks(Context context) {
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // An activity counts as the main one only if its fully qualified class name equals
                // the resolved name. If resolution gave null or an empty string, nothing ever
                // matches, and the popup is never scheduled from these callbacks.
                if (activity.getClass().getName().equals(getMainActivityName(activity))) {
                    setTopActivityFrom(activity);
                    refreshFloatPopup();
                }
                // Every activity, main or not, is added here and removed only in
                // onActivityDestroyed, so the list holds a strong reference for each activity's
                // whole life.
                trackActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getClass().getName().equals(getMainActivityName(activity))) {
                    setTopActivityFrom(activity);
                    refreshFloatPopup();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopping the main activity clears the weak reference. getTopActivity then
                // returns null, and any popup run logs and skips until the main activity resumes.
                if (activity.getClass().getName().equals(getMainActivityName(activity))) {
                    setTopActivityFrom(null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                untrackActivity(activity);
            }
        });
    }

    public static void setTopActivityFrom(Activity activity) {
        setTopActivity(activity);
    }

    /**
     * Resolution order is the cached value, then the "com.jaltaro.mainActivity" meta-data, then the
     * launcher activity. Any exception from the meta-data lookup is swallowed and falls through to
     * the launcher query.
     */
    public static String loadMainActivityName(Context context) {
        if (!TextUtils.isEmpty(mainActivityName)) {
            return mainActivityName;
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    // getString returns null when the key is absent, which sets the cache to null.
                    // The emptiness check below treats null like empty and moves on to the
                    // launcher query.
                    mainActivityName = applicationInfo.metaData.getString("com.jaltaro.mainActivity");
                }
            }
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(mainActivityName)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // A package with no launch intent skips the query, and the name stays as it was.
            List<ResolveInfo> activities = intent == null ? null : packageManager.queryIntentActivities(intent, 0);

            if (activities != null && !activities.isEmpty()) {
                // When several activities answer the launch intent, the first one in the returned
                // list wins.
                ResolveInfo info = activities.get(0);
                mainActivityName = info.activityInfo.name;
            }
        }

        // The result can be null (meta-data present without the key and no launcher activity) or
        // an empty string. Neither counts as cached, so the full lookup repeats on the next call.
        return mainActivityName;
    }

    public static String getMainActivityName(Context context) {
        return loadMainActivityName(context);
    }

    /**
     * Held weakly, so keeping the main activity here does not stop it from being
     * garbage-collected. getTopActivity returns null before the first set, and again after the
     * reference is cleared or collected.
     */
    public static WeakReference<Activity> topActivity;

    public static Activity getTopActivity() {
        if (topActivity == null) {
            return null;
        }
        return topActivity.get();
    }

    /**
     * A null argument clears the existing reference object in place instead of replacing it. A
     * non-null argument installs a new reference and switches pendingFirstActivity off; nothing in
     * this class sets it back to true.
     */
    public static void setTopActivity(Activity activity) {
        if (activity == null) {
            topActivity.clear();
            return;
        }

        topActivity = new WeakReference<>(activity);
        if (pendingFirstActivity) {
            pendingFirstActivity = false;
        }
    }

    public static boolean pendingFirstActivity = true;

    /**
     * Collections.synchronizedList locks each add and remove on the list itself, but code that
     * iterates it has to hold that same lock by hand. Duplicates are allowed, and remove drops
     * only the first equal entry.
     */
    public static List<Activity> activityList = Collections.synchronizedList(new LinkedList<Activity>());

    public static void trackActivity(Activity activity) {
        addActivity(activity);
    }

    public static void untrackActivity(Activity activity) {
        removeActivity(activity);
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }


}
