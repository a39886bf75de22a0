/*
 * Holds the process-wide update state in static fields: the fetched config JSON, the application
 * context, the caller's callback and a request-in-flight flag. checkNetworkAndUpdate fetches the
 * config through requestConfigAsync on the first call or when none is cached, and reuses the cache
 * afterwards; startWithCallback checks against whatever is cached. After a fetch, the TaskRunner
 * callback step runs startUpdateCheck, which needs isUpgrade and then shouldUpdate to pass before
 * handing off to UpdateEntry.checkAndUpdate. Upgrade fields are read through getUpgradeString,
 * getUpgradeInt and getUpgradeLong, which give "" or -1 when the upgrade info is missing.
 */
package app.update.flow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnero.common.utils.AppInfo;
import app.upgrade.request.GameUpgradeRequest;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.common.utils.TaskRunner;
import com.talnero.net.NetworkInfoUtils;
import com.talnero.update.openapi.UpdateManager;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfig {
    public static JSONObject updateJson;
    public static Context appContext;
    public static boolean firstLoad = true;
    /**
     * compareAndSet lets only the first init call store the context and create the request, even
     * if calls race.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static GameUpgradeRequest upgradeRequest;
    public static UpdateManager.UpdateCallback callback;
    /**
     * Set before a fetch is queued and cleared in loadConfig once the fetch returns, so
     * requestConfigAsync ignores calls while a fetch is pending.
     */
    public static boolean requesting;

    public static void init(Context context) {
        if(!initialized.compareAndSet(false, true)) {
            return;
        }
        // Storing the application context keeps this static field from holding on to an Activity.
        appContext = context.getApplicationContext();
        upgradeRequest = new GameUpgradeRequest();
    }

    public static JSONObject getConfigJson() {
        return updateJson;
    }

    public static Context getContext() {
        return appContext;
    }

    public static UpdateManager.UpdateCallback getCallback() {
        return callback;
    }

    public static void refreshConfig() {
        loadConfig();
    }

    public static void loadConfig() {
        JSONObject jsonObject = upgradeRequest.fetchGameInfo(appContext);
        requesting = false;
        // updateJson may become null here; the callback step in requestConfigAsync reports that as
        // 1004.
        updateJson = GameUpgradeRequest.extractData(jsonObject);
    }

    public static boolean isUpgrade() {
        boolean result = false;
        try {
            // Before any config is loaded, updateJson is null, and the caught exception makes the
            // result false.
            if (updateJson.optInt("isUpgrade")==1) result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    public static JSONObject getUpgradeInfo() {
        JSONObject info = null;
        try {
            info = updateJson.getJSONObject("upgradeInfo");
        } catch (JSONException ignored) {
        }
        return info;
    }

    public static boolean isForcedUpdate() {
        return getUpgradeInt("forcedUpdate")==1;
    }

    public static String getUpgradeDescription() {
        String des = getUpgradeString("upgradeDescription");
        // A literal "null" string counts as missing. The fallback reads like "Version update,click
        // now", a line break, then " V1.0-V1.1    12.50MB", with the size taken from apkSize
        // through formatSize.
        if (TextUtils.isEmpty(des) || TextUtils.equals("null", des)) {
            des = "Version update,click now " + "\r\n";
            des += " V" + AppInfo.getVersionName(appContext) + "-V" + getUpgradeString("versionName");
            des += "    " + formatSize(getUpgradeLong("apkSize"));
        }
        return des;
    }

    public static int getJumpTypeCode() {
        return getUpgradeInt("jumpType");
    }
    public static String getGameDetailUrl(){
        // The game id is -1 when no upgrade info is loaded.
        return "shareits://gamedetail/40?game_id="+getUpgradeInt("gameId")+"&portal=updatesdk";
    }

    public static void startWithCallback(Context context, UpdateManager.UpdateCallback cb) {
        // This manual path does not fetch. With no config cached, isUpgrade is false and the
        // callback receives 1001.
        appContext = context.getApplicationContext();
        callback = cb;
        startUpdateCheck(true);
    }

    public static void checkNetworkAndUpdate(Context context) {
        if(appContext == null) {
            appContext = context.getApplicationContext();
        }
        if(!NetworkInfoUtils.isConnected(appContext)) {
            if(Logger.isDebugging()) {
                ErrorReporter.show("check network connect!", Toast.LENGTH_LONG);
            }
            return;
        }

        // firstLoad is cleared before the fetch, so later automatic calls check against the cached
        // config instead of refetching.
        if(firstLoad || updateJson == null) {
            firstLoad = false;
            requestConfigAsync(false);
        } else {
            startUpdateCheck(false);
        }
    }

    public static void startUpdateCheck(boolean isManual) {
        if(!isUpgrade()) {
            // 1001 is also the code used when shouldUpdate refuses because of a running game
            // level.
            notifyCallback(1001, "#Current app is the newest version,need not update!");
            return;
        }
        if(!shouldUpdate(isManual)) {
            return;
        }
        // The context and callback are read when the TaskRunner callback runs, not when it is
        // queued.
        TaskRunner.runCallback(new TaskRunner.TaskCallback() {
            @Override
            public void callback(Exception e) {
                UpdateEntry.checkAndUpdate(getContext(), getCallback());
            }

        });
    }

    public static void runUpdateCheck(boolean isManual) {
        startUpdateCheck(isManual);
    }

    public static void notifyCallback(int errorCode, String message) {
        if(callback != null) {
            callback.onError(errorCode, message);
        }
    }

    public static void reportCallback(int errorCode, String message) {
        notifyCallback(errorCode, message);
    }

    // Non-forced automatic updates are skipped while a game level is running.
    public static boolean shouldUpdate(boolean isManual) {
        if(isManual) {
            return true;
        }
        if(isForcedUpdate()){
            return true;
        }
        // The gameLevelStart flag is read from Preferences at every non-manual, non-forced check.
        Preferences preferences = new Preferences(appContext);
        boolean levelStart = preferences.getBoolean("gameLevelStart", false);
        if(levelStart) {
            notifyCallback(1001, "#Current game level is started,can not update!");
            return false;
        }
        return true;
    }

    public static String getUpgradeString(String key) {
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            if(upgradeInfo != null) {
                String value = upgradeInfo.optString(key);
                // Non-empty values are trimmed, so " 1.2 " is returned as "1.2".
                if(TextUtils.isEmpty(value)){
                    return "";
                }else {
                    return value.trim();
                }

            }
        }catch (Exception ignored) {
        }
        return "";
    }

    public static int getUpgradeInt(String key) {
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            if(upgradeInfo != null) {
                // optInt gives 0 for a missing key and -1 only when upgrade info itself is absent.
                // Both map to JumpType.UNKNOWN.
                return upgradeInfo.optInt(key);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public static long getUpgradeLong(String key) {
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            if(upgradeInfo != null) {
                return upgradeInfo.optLong(key);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public static void requestConfigAsync(final boolean isManual) {
        if(upgradeRequest == null) {
            upgradeRequest = new GameUpgradeRequest();
        }
        // A second call while a fetch is pending returns here without queuing anything or
        // notifying the callback.
        if (requesting) {
            Logger.warn("UpdateUtils", "Http isRequesting return");
            return;
        }
        requesting = true;
        TaskRunner.runTask(new TaskRunner.Task("Request.sync") {
            @Override
            public void execute() {
                refreshConfig();
            }

            // The outcome reaches the callback on the main thread, where a caller may show a toast.
            @Override
            public void callback(Exception e) {
                // With no config, the 1004 error is sent and no update check runs.
                if(getConfigJson() == null) {
                    reportCallback(1004, "#Request fail and return null!");
                    return;
                }
                runUpdateCheck(isManual);
            }
        });
    }

    /**
     * Uses binary steps of 1024 with two decimals. For example, 1536 gives "1.50KB", 5242880 gives
     * "5.00MB" and 500 gives "500.00B".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSize = "";
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            fileSize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSize = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSize = df.format((double) size / 1048576) + "MB";
        } else {
            fileSize = df.format((double) size / 1073741824) + "GB";
        }
        return fileSize;
    }
}
