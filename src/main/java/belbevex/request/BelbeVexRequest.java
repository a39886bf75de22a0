/*
 * Builds a JSON body describing the app, device and user, and posts it with up to three tries. It
 * returns the parsed reply only when both the HTTP status and the body's "code" are 200, and null
 * otherwise. Most outcomes pass a result code and elapsed milliseconds to PullStats: 1000 for a
 * failed body, 1001 for no response, 1002_ plus the status, 1003 for an empty body, 1004 for a
 * parse error, and 200 for success. A non-200 body code is not reported.
 */
package belbevex.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import app.stats.PullStats;

import assistant.manager.DeviceUtils;

import com.talnero.auth.AuthManager;
import com.talnero.lannerex.id.LannerexIdProvider;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;
import com.talnero.common.utils.DeviceInfo;
import com.talnero.net.NetworkInfoUtils;
import com.talnero.net.http.HttpClient;
import com.talnero.net.http.HttpResponse;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏态悬浮球数据请求
 */
public class BelbeVexRequest {

    /**
     * Static, and only ever switched toward development; once a call switches it, later calls in
     * the process keep that endpoint.
     */
    public static String url = "https://api.floatball.example/game/sdkGameFuncBall";

    public JSONObject requestBallInfo(Context context) {

        long startTime = SystemClock.elapsedRealtime();

        // Reads key "h" from the named preferences, defaulting to "release"; only "dev", in any
        // case, changes the endpoint.
        Preferences prefs = new Preferences(context, "3b4659df5e461c5e625a2c19a9797afc");
        String env = prefs.getString("h", "release");
        if ("dev".equalsIgnoreCase(env)) {
            url = "https://api-dev.floatball.example/game/sdkGameFuncBall";
        }
        String tempUrl = url;
        String packgeName = context.getPackageName();
        JSONObject requestBody = null;
        try {
            // 生成请求参数
            requestBody = new JSONObject();
            requestBody.put("appId", DeviceUtils.getAppId(context));
            requestBody.put("pkgName", context.getPackageName());
            String pkgName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // Stays 0 if the app's own package lookup fails.
            int versionCode = 0;
            try {
                versionCode = packageManager.getPackageInfo(pkgName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // version code stays 0
            }
            requestBody.put("versionCode", String.valueOf(versionCode));
            requestBody.put("sdkVersionCode", String.valueOf(126));
            requestBody.put("lang", context.getResources().getConfiguration().locale.getLanguage());
            requestBody.put("lannerexId", LannerexIdProvider.getLannerexId());
            requestBody.put("deviceId", DeviceInfo.getDeviceId(context));
            requestBody.put("userId", AuthManager.getUserId());

            // Version code of another installed package, or -1 when it is absent, which sends
            // false and -1.
            int productVersion = DeviceUtils.getVersionCode(context, "com.lenovo.anyshare.gps");
            requestBody.put("hasShareit", productVersion > 0);
            requestBody.put("shareit_vc", productVersion);
        } catch (JSONException e) {
            // A JSONException from any put discards the whole body, which is then reported as
            // 1000.
            requestBody = null;
        }

        Logger.v("AT.Request", "host: " + tempUrl + "\nRequestBody : " + (requestBody == null ? "" : requestBody.toString()));

        if (requestBody == null) {
            Logger.w("AT.Request", packgeName + "#request createCloudReqBody failed");
            long duration = SystemClock.elapsedRealtime() - startTime;
            PullStats.collectPullResult(context, "1000", duration);
            return null;
        }

        String request = requestBody.toString();
        HttpResponse response = null;
        int retryCount = 0;
        // Each IOException counts one try and sleeps a random 0 to 9999 ms, even after the third
        // failure. A success breaks out, and other exceptions propagate.
        while (retryCount < 3) {
            try {
                // Sends the body as UTF-8 bytes with 30000 ms timeouts, which the HTTP client is
                // passed twice.
                response = HttpClient.post(tempUrl, request.getBytes("utf-8"), 30 * 1000, 30 * 1000);
                break;
            } catch (IOException e) {
                // retry if exception happen
                retryCount++;
                Logger.e("AT.Request", "doRetryPost(): URL: " + tempUrl + ", Retry count:" + retryCount + " and exception:" + e.toString());

                try {
                    Random random = new Random(System.currentTimeMillis());
                    int delay = random.nextInt(10 * 1000);
                    Thread.sleep(delay);
                } catch (Exception ignored) {
                    //ignore
                }
            }
        }
        if (null == response) {
            Logger.w("AT.Request", "#request getUrlResponse failed");

            long duration = SystemClock.elapsedRealtime() - startTime;
            PullStats.collectPullResult(context, "1001", duration);
            return null;
        }

        // Measured after the response, so it includes the retries and sleeps.
        long duration = SystemClock.elapsedRealtime() - startTime;

        if (response.getStatusCode() != 200) {
            Logger.w("AT.Request", "#getGameInfo failed and status code = " + response.getStatusCode());
            PullStats.collectPullResult(context, "1002_" + response.getStatusCode(), duration);
            return null;
        }

        String json = response.getContent();
        if (NetworkInfoUtils.isEmpty(json)) {
            Logger.w("AT.Request", "#getGameInfo The json is empty.");
            PullStats.collectPullResult(context, "1003", duration);
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when "code" is missing or not numeric, which leads to null without a
            // stats entry.
            int result = jsonObject.optInt("code");

            Logger.w("AT.Request", "#getGameInfo Get success and result = " + result);

            if (result == 200) {
                Logger.v("AT.Request", "jsonObject = " + jsonObject);

                // 正常反馈
                PullStats.collectPullResult(context, "200", duration);
                return jsonObject;
            }

            return null;
        } catch (Exception e) {
            Logger.w("AT.Request", "Exception = " + e);
            PullStats.collectPullResult(context, "1004", duration);
            return null;
        }

    }
}
