/*
 * Device identifiers and SIM facts. getDeviceId prefers ANDROID_ID and falls back to
 * LannerexIdProvider. getGaid keeps the advertising id in a volatile field, filled by reflection
 * against Play services, so that library is needed only at runtime. The SIM methods query
 * TelephonyManager, with branches by API level.
 */
package com.talnero.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talnero.common.assertions.Logger;
import com.talnero.lannerex.id.LannerexIdProvider;

import java.lang.reflect.Method;

public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /**
     * volatile because a worker writes it and the main thread reads it.
     */
    private static volatile String gaid = "";
    /**
     * This is set on the first main-thread call, so at most one worker read is started from the
     * main thread; calls from other threads read the id every time.
     */
    private static volatile boolean gaidRequested = false;

    /**
     * The Android id, or the install id where the device gives none.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return LannerexIdProvider.getLannerexId();
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The advertising id from Google Play services where the host app has them, else "". On the
     * main thread this gives the id read earlier and starts the read on a worker.
     */
    public static String getGaid(final Context context) {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so off the main thread
        // the read happens inline and the result is current.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            readGaid(context);
        } else if (!gaidRequested) {
            gaidRequested = true;
            TaskRunner.exec(new TaskRunner.NamedTask("gaid") {
                @Override
                public void execute() {
                    readGaid(context);
                }
            });
        }
        // The first main-thread call usually returns "" because the worker has not finished yet.
        return gaid;
    }

    private static void readGaid(Context context) {
        try {
            // If Play services are not in the app, this throws ClassNotFoundException and the id
            // becomes "".
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            String id = (String) getId.invoke(info);
            gaid = id == null ? "" : id;
        } catch (ClassNotFoundException e) {
            gaid = "";
        } catch (Exception e) {
            // Any other failure keeps whatever id was read before.
            Logger.warn(TAG, "getGaid failed: " + e);
        }
    }

    /**
     * The number of SIM slots.
     */
    public static int getSimCount(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            // A device without a telephony service reports 0 slots.
            return 0;
        }
        // getPhoneCount exists from API 23; earlier versions are counted as one slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return manager.getPhoneCount();
        }
        return 1;
    }

    /**
     * The number of slots holding a ready SIM.
     */
    public static int getActiveSimCount(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before API 26 there is no state per slot, so only the default SIM is checked and the
            // result is 0 or 1.
            return manager.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
        }
        int count = 0;
        // The slot count is asked again on each pass. A dual-SIM phone with one ready card returns
        // 1.
        for (int slot = 0; slot < getSimCount(context); slot++) {
            if (manager.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }
}
