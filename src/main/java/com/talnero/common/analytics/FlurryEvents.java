/*
 * Sends analytics events to Flurry only when the Flurry agent class can be loaded and declares a
 * logEvent method. Events with parameters go through buildParams, which adds network type, SDK
 * version and country. It then caps oversized parameter sets by taking keys from the paramKeys
 * priority list first and filling the remaining slots from the other keys.
 */
package com.talnero.common.analytics;

import com.flurry.android.FlurryAgent;
import com.talnero.stats.sdk.SdkInfo;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.network.NetworkHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlurryEvents {
    private static  String flurryClassName = "com.flurry.android.FlurryAgent";
    /**
     * This method changes conf by adding country and removing the keys it copies. Example: if conf
     * has 12 entries and 3 of them are priority keys, size goes from 2 to 5, and then 5 more
     * arbitrary keys are added, giving 10.
     */
    private static Map<String, String> buildParams(HashMap<String, String> conf) {
        HashMap<String, String> flurryParams = new HashMap<>();
        flurryParams.put("network", NetworkHelper.getInstance(GlobalStore.getContext()).getNetworkType());

        flurryParams.put("unit_sdk_ver_name", SdkInfo.versionName);
        conf.put("country", Locale.getDefault().getCountry());

        // Small maps are copied whole. Eight entries plus the two fixed ones fill at most ten
        // slots, the same cap the other branch uses.
        if (conf.size() <= 8) {
            for (Map.Entry<String, String> entry : conf.entrySet()) {
                flurryParams.put(entry.getKey(), entry.getValue());
            }
        } else {
            // The size starts at 2 for network and SDK version. Keys are taken in paramKeys order
            // until ten slots are full.
            int size = flurryParams.size();
            int len = paramKeys.length;
            int i = 0;
            for (; i < len; i++) {
                if (size == 10) {
                    break;
                }
                String key = paramKeys[i];
                if (conf.containsKey(key)) {
                    flurryParams.put(key, conf.get(key));
                    size++;
                    conf.remove(key);
                }
            }
            // supplement
            if (size < 10) {
                for (int j = 0; j < 10 - size; j++) {
                    for (String k : conf.keySet()) {
                        if (!flurryParams.containsKey(k)) {
                            flurryParams.put(k, conf.get(k));
                            break;
                        }
                    }
                }
            }
        }
        Logger.log("FlurryEventUtil", "flurry params count:" + flurryParams.size() + ",param is:" + flurryParams.toString());
        return flurryParams;
    }

    public static void logEventNoParam(String flurryKey) {
        if(hasFlurryClass() && hasLogEventMethod()) {
            FlurryAgent.logEvent(flurryKey);
            Logger.log("FlurryEventUtil", "flurry onEventNoParam\uff1a" + flurryKey);
        }
    }

    public static void logEventWithParams(String flurryKey, HashMap<String, String> conf) {
        if(hasFlurryClass() && hasLogEventMethod()) {
            // The map is copied because buildParams changes it, so the caller's map stays as it
            // was.
            FlurryAgent.logEvent(flurryKey, buildParams(new HashMap<>(conf)));
            Logger.log("FlurryEventUtil", "flurry onEventWithParam\uff1a" + flurryKey);
        }
    }

    /**
     * Priority order for the parameters that are kept when conf has more than eight entries.
     */
    private static final String[] paramKeys = {"pve_id","detail_portal","load_portal","portal","duration","has_cache",
            "layer_type","plat","pid","lid","sid","rid","sts","ad_type","sn","has_loading",
            "sdk_version","exfo", "lfo","et"};

    private static boolean hasFlurryClass() {
        try {
            Class.forName(flurryClassName);
            return true;
        } catch (Throwable e) {
            Logger.log("FlurryEventUtil","#hasClazz hasNo = " + flurryClassName);
            return false;
        }
    }

    /**
     * Any declared method named logEvent counts as a match, whatever its parameters.
     */
    private static boolean hasLogEventMethod() {
        try {
            Method[] methods = getFlurryClass().getDeclaredMethods();
            for (Method method : methods) {
                if("logEvent".equals(method.getName())) {
                    return true;
                }
            }
            return false;
        }catch (Exception e) {
            Logger.log("FlurryEventUtil","#hasMethod exception = " + e.getMessage());
            return false;
        }
    }

    private static Class getFlurryClass(){
        try {
            return Class.forName(flurryClassName);
        } catch (Throwable e) {
            Logger.log("FlurryEventUtil","#getClazz hasNo = " + flurryClassName);
            return null;
        }
    }
}
