/*
 * Reports events of the app update flow to StatsHelper: dialog shown and clicked, download start,
 * cancel, finish and error, install start and finish, and install source. Each event starts from
 * buildBaseParams and adds its own fields. On a null context or any exception it returns quietly,
 * so stats do not interrupt the flow. The download start time is shared static state: cancel and
 * finish measure their duration from the last reportAppDownloadStart. Download start and install
 * finish also save a JSON snapshot of the old and target versions in PrefsStore.
 */
package app.upgrade.stats;

import android.content.Context;
import android.os.Build;

import app.update.flow.UpdateConfig;

import com.talnero.common.assertions.Logger;

import com.talnero.common.utils.AppInfo;
import app.update.common.PrefsStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStats {

    /**
     * Wall-clock milliseconds set by reportAppDownloadStart; it stays zero until that method runs
     * in the process.
     */
    public static long downloadStartTime;

    public static void reportDialogShow(Context context) {
        if (context == null) return;
        try {
            HashMap params = buildBaseParams(context);
            Logger.debug("SU.Stats", "reportDialogShow: " + params.toString());
            report(context, "SDK_UpdateDialogShow", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportDialogShow error : " + e.getMessage());
        }

    }

    public static void reportDialogClick(Context context, String click) {
        if (context == null) return;
        try {
            HashMap params = buildBaseParams(context);
            params.put("click", click);
            Logger.debug("SU.Stats", "reportDialogClick: " + params.toString());
            report(context, "SDK_UpdateDialogClick", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportDialogClick error : " + e.getMessage());
        }
    }

    public static void reportAppDownloadStart(Context context, String jumpType) {
        if (context == null) return;
        try {
            // Recorded first, so that a later cancel or finish measures from this moment.
            downloadStartTime = System.currentTimeMillis();
            HashMap params = buildBaseParams(context);
            params.put("jumpType", jumpType);
            Logger.debug("SU.Stats", "reportAppDownloadStart: " + params.toString());
            report(context, "SDK_UpdateDownloadStart", params);

            // The snapshot saved here is rewritten at install finish, and each write replaces the
            // previous one.
            reportInstallStatistics(context, jumpType);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportAppDownloadStart error : " + e.getMessage());
        }
    }

    /**
     * Stores a JSON snapshot under "install_statistics" in PrefsStore: the target version from
     * UpdateConfig, the installed version from AppInfo, and the jump type. It sends no event
     * itself. On a JSONException the trace is printed and nothing is stored.
     */
    public static void reportInstallStatistics(Context context, String jumpType) {
        final String KEY_INSTALL_STATISTICS = "install_statistics";
        JSONObject params = new JSONObject();
        try {
            params.put("versionCode", UpdateConfig.getUpgradeInt("versionCode"));
            params.put("versionName", UpdateConfig.getUpgradeString("versionName"));
            params.put("oldVersionName", AppInfo.getVersionName(context));
            params.put("oldVersionCode", AppInfo.getVersionCode(context));
            params.put("jumpType", jumpType);
            PrefsStore.getInstance().putString(KEY_INSTALL_STATISTICS, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportAppDownloadCancel(Context context, String jumpType) {
        if (context == null) return;
        try {
            // Milliseconds since the last download start, e.g. a start at 1,000,000 and a cancel
            // at 1,045,000 give "45000".
            long duration = System.currentTimeMillis() - downloadStartTime;
            HashMap params = buildBaseParams(context);
            params.put("jumpType", jumpType);
            params.put("duration", String.valueOf(duration));
            Logger.debug("SU.Stats", "reportAppDownloadCancel: " + params.toString());
            report(context, "SDK_UpdateDownloadCancel", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportAppDownloadCancel error : " + e.getMessage());
        }
    }

    public static void reportAppInstallStart(Context context, String jumpType) {
        if (context == null) return;
        try {
            HashMap params = buildBaseParams(context);
            params.put("jumpType", jumpType);
            Logger.debug("SU.Stats", "reportAppInstallStart: " + params.toString());
            report(context, "SDK_UpdateInstallStart", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportAppInstallStart error : " + e.getMessage());
        }
    }

    public static void reportAppInstallFinish(Context context, String jumpType) {
        if (context == null) return;
        try {
            HashMap params = buildBaseParams(context);
            params.put("jumpType", jumpType);
            Logger.debug("SU.Stats", "reportAppInstallFinish: " + params.toString());
            report(context, "SDK_UpdateInstallFinish", params);

            // Refreshes the snapshot from download start with the current AppInfo and UpdateConfig
            // values.
            reportInstallStatistics(context, jumpType);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportAppInstallFinish error : " + e.getMessage());
        }
    }


    public static void reportAppDownloadFinish(Context context, String jumpType) {
        if (context == null) return;
        try {
            // Uses the same start time as cancel, so after a cancel and a new start, finish counts
            // only from the new start.
            long duration = System.currentTimeMillis() - downloadStartTime;
            HashMap params = buildBaseParams(context);
            params.put("jumpType", jumpType);
            params.put("duration", String.valueOf(duration));
            Logger.debug("SU.Stats", "reportAppDownloadFinish: " + params.toString());
            report(context, "SDK_UpdateDownloadFinish", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportAppDownloadFinish error : " + e.getMessage());
        }
    }

    public static void reportAppDownloadError(Context context, String jumpType, String error) {
        if (context == null) return;
        try {
            HashMap params = buildBaseParams(context);
            params.put("jumpType", jumpType);
            params.put("exception", error);
            // Only the error event carries the OS API level, manufacturer and model.
            params.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
            params.put("manufacture", Build.MANUFACTURER);
            params.put("device_model", Build.MODEL);
            Logger.debug("SU.Stats", "reportAppDownloadError: " + params.toString());
            report(context, "SDK_UpdateDownloadError", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "reportAppDownloadError error : " + e.getMessage());
        }
    }

    /**
     * 统计更新的安装来源
     *
     * @param context
     * @param oldVer
     */
    public static void reportInstallSource(Context context, String oldVerName, int oldVer, String installSource) {
        if (context == null) return;
        try {
            HashMap params = buildBaseParams(context);
            params.put("installSource", installSource);
            params.put("oldVersionName", oldVerName);
            params.put("oldVersionCode", String.valueOf(oldVer));
            // Event time in epoch milliseconds, sent as a string.
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            Logger.debug("SU.Stats", "SDK_UpdateInstallSource: " + params.toString());
            report(context, "SDK_UpdateInstallSource", params);
        } catch (Exception e) {
            Logger.debug("SU.Stats", "SDK_UpdateInstallSource error : " + e.getMessage());
        }
    }

    /**
     * Common fields of every UpdateStats event: the running app's version name and code. Because
     * the map is a LinkedHashMap, these two come first and keep their order when callers add more.
     */
    public static HashMap<String, String> buildBaseParams(Context context) {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("versionName", AppInfo.getVersionName(context));
        map.put("versionCode", String.valueOf(AppInfo.getVersionCode(context)));
        return map;
    }

    /**
     * Forwards to StatsHelper, so nothing is sent until StatsHelper.init has set a listener.
     */
    public static void report(Context context, String eventName, HashMap<String, String> properties) {
        StatsHelper.report(context, eventName, properties);
    }

}
