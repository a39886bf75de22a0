/*
 * Fetches game upgrade info from a server. fetchGameInfo picks the endpoint with resolveHost and
 * builds a one-entry form whose "params" value is a JSON string of app, device and user
 * identifiers. It posts that form through postWithRetry and HttpUtils, and accepts the reply only
 * when both the HTTP status and the body's "code" field are 200. Along the way it times the call
 * from its start and reports outcomes to PullResultStats under these codes: "1000" no body, "1001"
 * no response, "1002_" plus the status, "1003" empty content, "1004" unparsable JSON, "200"
 * success. extractData then takes the "data" object out of an accepted reply.
 */
package app.upgrade.request;

import android.content.Context;
import android.os.SystemClock;

import com.talnero.lannerex.id.LannerexIdProvider;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;
import com.talnero.common.utils.DeviceInfo;
import com.talnero.net.NetworkInfoUtils;
import com.talnero.logindialog.utils.GameSettings;

import com.talnero.common.utils.AppInfo;

import app.upgrade.stats.PullResultStats;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 拉取服务器请求类
 */
public class GameUpgradeRequest {
    public static String logTag = "Game.Request";

    /**
     * Static and mutable: resolveHost can overwrite it, and the new value then holds for every
     * later call in the process.
     */
    public static String upgradeUrl = "https://api.games.example/game/sdkGameUpgrade";

    public JSONObject fetchGameInfo(Context context) {
        // elapsedRealtime is monotonic, so the durations reported below are not thrown off by
        // wall-clock changes.
        long reqStartTime = SystemClock.elapsedRealtime();
        String reqUrl = resolveHost(context);
        String pkgName = context.getPackageName();

        Map<String, String> reqBody = createRequestBody(context);
        Logger.verbose(logTag, "host: " + reqUrl + "\nGameReqBody : " + reqBody.toString());
        if (reqBody == null) {
            Logger.debug(logTag, pkgName + "#request createCloudReqBody failed");
            PullResultStats.collectPullResult(context, "1000", SystemClock.elapsedRealtime() - reqStartTime);
        }
        // This is null only when all three attempts threw IOException; an HTTP error status still
        // yields a response and is handled in the else branch.
        UrlResponse response = postWithRetry(reqUrl, reqBody);

        if (response == null) {
            Logger.debug(logTag, "#request getUrlResponse failed");
            PullResultStats.collectPullResult(context, "1001", SystemClock.elapsedRealtime() - reqStartTime);
            return null;
        } else {
            long duration = SystemClock.elapsedRealtime() - reqStartTime;
            int codeServer = response.getStatusCode();
            if (codeServer == 200) {
                String content = response.getContent();
                if (NetworkInfoUtils.isEmpty(content)) {
                    Logger.debug(logTag, "#getGameInfo The json is empty.");
                    PullResultStats.collectPullResult(context, "1003", duration);
                    return null;
                }

                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // optInt gives 0 when "code" is missing or not numeric, so such a body takes
                    // the null branch.
                    int result = jsonObj.optInt("code");
                    Logger.debug(logTag, "#getGameInfo Get success and result = " + result);
                    if (result == 200) {
                        Logger.verbose(logTag, "jsonObject = " + jsonObj);
                        PullResultStats.collectPullResult(context, "200", duration);
                        return jsonObj;
                    } else {
                        // A body code other than 200 returns null without recording a stat.
                        return null;
                    }

                } catch (Exception e) {
                    // Reached mainly by a JSONException from content that is not a JSON object.
                    Logger.debug(logTag, "Exception = " + e);
                    PullResultStats.collectPullResult(context, "1004", duration);
                    return null;
                }
            } else {
                Logger.debug(logTag, "#getGameInfo failed and status code = " + codeServer);
                // The HTTP status is folded into the result string, e.g. a 404 reply is recorded
                // as "1002_404".
                PullResultStats.collectPullResult(context, "1002_" + codeServer, duration);
                return null;
            }
        }
    }

    /**
     * A stored "h" value of "dev", in any case, switches the static upgradeUrl to the dev
     * endpoint. Any other value, including the default "release", leaves upgradeUrl as it is, so a
     * switch made once is not undone here.
     */
    public final String resolveHost(Context context) {
        // Identifier of the Preferences store that holds the host setting.
        String card = "3b4659df5e461c5e625a2c19a9797afc";

        Preferences settings = new Preferences(context, card);
        String host = settings.getString("h", "release");
        if ("dev".equalsIgnoreCase(host)) {
            upgradeUrl = "https://api-dev.games.example/game/sdkGameUpgrade";
        }
        return upgradeUrl;
    }

    public final Map<String, String> createRequestBody(Context context) {
        return buildRequestParams(context);
    }

    /**
     * Every field goes into one JSON object, and the returned map holds only that object's text
     * under "params". A JSONException stops the filling and keeps the fields added so far.
     */
    public static Map<String, String> buildRequestParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("appId", AppInfo.getAppId(context));
            params.put("pkgName", context.getPackageName());
            params.put("versionCode", String.valueOf(AppInfo.getVersionCode(context)));
            params.put("lang", AppInfo.getLanguage(context));
            // The SDK version is sent as the fixed string "126"; the other numeric fields are sent
            // as strings too.
            params.put("sdkVersionCode", String.valueOf(126));
            params.put("lannerexId", LannerexIdProvider.getLannerexId());
            params.put("deviceId", DeviceInfo.getDeviceId(context));
            params.put("userId", GameSettings.getUserId());
        } catch (JSONException ignore) {
        }
        Map<String, String> postParams = new HashMap<>();
        postParams.put("params", params.toString());
        return postParams;
    }

    /**
     * Makes up to three attempts, and only IOException causes a retry; other exceptions propagate.
     * After each failure, including the third, it sleeps a random 0 to 9999 ms. A fully failed
     * call therefore returns null after three timeouts plus nearly 30 s of waiting.
     */
    public final UrlResponse postWithRetry(String url, Map<String, String> params) {
        UrlResponse response = null;

        int count = 0;
        long rand = 0;
        boolean isRetry = true;
        while (isRetry && (count < 3)) {
            try {
                // Each attempt gets a 30 s connect timeout and a 30 s read timeout.
                response = HttpUtils.post(url, params, 30 * 1000, 30 * 1000);
                isRetry = false;
            } catch (IOException e) {
                isRetry = true;
                count++;
                Logger.warn(logTag, "doRetryPost(): URL: " + url + ", Retry count:" + count + " and exception:" + e.toString());
                try {
                    long seed = System.currentTimeMillis();
                    Random random = new Random(seed);
                    rand = random.nextInt(10 * 1000);
                    Thread.sleep(rand);
                } catch (Exception ignore) {
                }
            }
        }
        return response;
    }

    /**
     * Returns null when "data" is absent or not an object; a null json also gives null, because
     * the NullPointerException is caught.
     */
    public static JSONObject extractData(JSONObject json) {
        JSONObject data = null;
        try {
            data = json.optJSONObject("data");
        } catch (Exception ignore) {
        }
        return data;
    }
}
