/*
 * Runs SDK start-up from the app's manifest meta-data when the system creates this provider.
 * readMetaData collects the recognised keys into a string map, naming the launcher activity when
 * no main activity is given and reducing the ad-process name to "true" or "false" by comparing it
 * with the current process. initFromMetadata turns that map into a SdkConfig through its builder
 * and hands it to SdkInitializer.initSdk. The query, type, insert, delete and update methods serve
 * no data; only onCreate does work.
 */
package com.talnero.aggregationsdk;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitializeProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Returning true tells the system the provider loaded; setup errors are handled inside
        // initFromMetadata and do not change this.
        initFromMetadata(context);
        return true;
    }

    void initFromMetadata(Context context) {
        // initSdk needs an Application, so start-up is skipped when there is no context or its
        // application context is some other type.
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        SdkConfig.ConfigBuilder builder = new SdkConfig.ConfigBuilder();

        // The map only holds keys with non-empty values, so each containsKey check below also
        // means the value is usable.
        Map<String, String> metaData = readMetaData(context);
        if (metaData.containsKey("com.jaltaro.channel")) {
            SdkLogger.log("InitializeProvider", "init channel=" + metaData.get("com.jaltaro.channel"));
            builder.setChannel(metaData.get("com.jaltaro.channel"));
        }
        if (metaData.containsKey("com.jaltaro.mode")) {
            SdkLogger.log("InitializeProvider", "init env=" + metaData.get("com.jaltaro.mode"));
            // Matching is case-insensitive, and any other value, such as "release", falls through
            // to Prod. With no mode key the env stays null, which applyEnvironment also treats as
            // Prod.
            if ("test".equalsIgnoreCase(metaData.get("com.jaltaro.mode"))) {
                builder.setEnv(BuildEnv.Test);
            } else if ("debug".equalsIgnoreCase(metaData.get("com.jaltaro.mode"))) {
                builder.setEnv(BuildEnv.Debug);
            } else {
                builder.setEnv(BuildEnv.Prod);
            }
        }
        if (metaData.containsKey("com.jaltaro.mainActivity")) {
            SdkLogger.log("InitializeProvider", "init mainHostClass=" + metaData.get("com.jaltaro.mainActivity"));
            String activityClass = metaData.get("com.jaltaro.mainActivity");
            if (activityClass != null && !TextUtils.isEmpty(activityClass)) {
                // A class name that cannot be loaded is printed and leaves the main activity
                // unset; start-up still goes on.
                try {
                    builder.setMainActivity(Class.forName(activityClass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays false when readMetaData failed before it could add the adProcess entry.
        boolean isMainProcess = false;
        if (metaData.containsKey("com.jaltaro.adProcess")) {
            // The map value is the "true" or "false" text written by readMetaData, so this parses
            // back to the same boolean.
            isMainProcess = Boolean.valueOf(metaData.get("com.jaltaro.adProcess"));
        }
        SdkLogger.log("InitializeProvider", "init isMainProcess=" + isMainProcess);
        builder.setMainProcess(isMainProcess);

        SdkLogger.log("InitializeProvider", "call SHAREitAggregation.init");
        // The cast is safe because of the instanceof check at the top.
        SdkInitializer.initSdk((Application)context.getApplicationContext(), builder.build());
    }

    private Map<String, String> readMetaData(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // A manifest without meta-data gives null: read it as empty.
            if (appInfo.metaData == null) {
                appInfo.metaData = new Bundle();
            }
            String channel = appInfo.metaData.getString("com.jaltaro.channel");
            if (channel != null && !TextUtils.isEmpty(channel)) {
                 map.put("com.jaltaro.channel", channel);
            }
            String mode = appInfo.metaData.getString("com.jaltaro.mode");
            if (mode != null && !TextUtils.isEmpty(mode)) {
                map.put("com.jaltaro.mode", mode);
            }
            String mainActivity = appInfo.metaData.getString("com.jaltaro.mainActivity");
            if (mainActivity != null && !TextUtils.isEmpty(mainActivity)) {
                map.put("com.jaltaro.mainActivity", mainActivity);
            } else {
                // Falls back to the activity the launcher would start.
                String launcherActivity = findLauncherActivity(context);
                if (launcherActivity == null || TextUtils.isEmpty(launcherActivity)) {
                    // This is thrown inside the try, so the catch below prints it and the returned
                    // map keeps only channel and mode; initFromMetadata then continues with no
                    // main activity and mainProcess false.
                    throw new IllegalStateException("SUnit SDK cannot find launcherActivityName, please check <meta-data com.jaltaro.mainActivity> in Manifest");
                }
                map.put("com.jaltaro.mainActivity", launcherActivity);
            }
            // Without an explicit ad process name the current process is taken as the ad process
            String adProcess = appInfo.metaData.getString("com.jaltaro.adProcess");
            // Covers both a missing key (null) and an empty value.
            if (TextUtils.isEmpty(adProcess)) {
                adProcess = getCurrentProcessName(context);
            }
            // Example: adProcess "app:ads" while running in process "app" stores "false"; with no
            // adProcess value the name is filled from the current process, so the result is always
            // "true".
            map.put("com.jaltaro.adProcess", String.valueOf(TextUtils.equals(adProcess, getCurrentProcessName(context))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the class name of the first activity resolved for the package's launch intent, or ""
     * when there is none.
     */
    private String findLauncherActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the package has no launcher entry, and the
        // query is then skipped.
        List<ResolveInfo> resolveInfos = intent == null ? null : pm.queryIntentActivities(intent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty() ? resolveInfos.get(0).activityInfo.name : "";
    }

    /**
     * Finds the running-process entry whose pid matches this process and returns its name, or ""
     * when none matches.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * No data is served: query and getType return null, insert returns no URI, and delete and
     * update report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
