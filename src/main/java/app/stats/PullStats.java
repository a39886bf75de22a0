/*
 * Builds and sends analytics events. collectPullResult reports a pull result with the network type
 * and a bucketed duration, getCommonParams supplies the shared app and version fields that callers
 * extend, and itemsToJson flattens menu items to a JSON array of their funcType values. The static
 * session fields are shared state: showMenu writes them when the menu opens, and the dismiss
 * listener reads them when it closes.
 */
package app.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.assistant.item.AssistiveItem;
import assistant.manager.DeviceUtils;

import com.talnero.analytics.EventValues;
import com.talnero.common.assertions.Logger;
import com.talnero.net.NetworkInfoUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class PullStats {

    // 会话记录
    public static String sessionId = "";
    // 悬浮球菜单展开起始时间
    public static long sessionStartTime = 0;
    // 时长分段（秒）
    public static final float[] durationBuckets = new float[]{1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f,
            10.0f, 11.0f, 12.0f, 13.0f, 14.0f, 15.0f, 20.0f, 30.0f, 50.0f};

    /**
     * duration is in milliseconds. Values below 0 or above 120000 (two minutes) are reported as
     * "-1"; others are converted to seconds and bucketed, so 4500 becomes 4.5f. Any exception is
     * caught and logged, so a failed report never reaches the caller.
     */
    public static void collectPullResult(Context context, String pullResult, long duration) {
        try {
            if (duration < 0 || duration > 2 * 60 * 1000) {
                duration = -1;
            }
            HashMap<String, String> paramsMap = getCommonParams(context);
            paramsMap.put("result", pullResult);
            paramsMap.put("m", "at");
            paramsMap.put("network", EventValues.getNetworkValue(NetworkInfoUtils.getNetworkType(context)));
            paramsMap.put("duration", duration == -1 ? "-1" : EventValues.getRangeValue((float) duration * 1.0f / 1000f, durationBuckets));
            Logger.debug("SA.Stats", "#collectPullResult: " + paramsMap.toString());
            DeviceUtils.report(context, "CFG_PullResult", paramsMap);
        } catch (Exception e) {
            Logger.error("SA.Stats", "#collectPullResult: e" + e);
        }
    }

    public static HashMap<String, String> getCommonParams(Context context) {
        // LinkedHashMap keeps insertion order, so appId, pkgName, versionName and sdkVersionName
        // come first and the keys that callers add follow them.
        HashMap<String, String> commonParams = new LinkedHashMap<>();
        commonParams.put("appId", DeviceUtils.getAppId(context));
        commonParams.put("pkgName", context.getPackageName());
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "unknown";
        }
        commonParams.put("versionName", versionName);
        commonParams.put("sdkVersionName", "1.2.6.0");
        return commonParams;
    }

    public static String itemsToJson(List<AssistiveItem> items) {
        JSONArray array = new JSONArray();
        // Null or empty input yields "[]".
        if (items == null || items.size() <= 0) {
            return array.toString();
        }
        for (AssistiveItem item : items) {
            array.put(item.funcType);
        }
        return array.toString();
    }
}
