/*
 * Pulls a remote configuration. It gathers app, device, locale, SIM and location details into one
 * JSON object, encodes that object into a single form value, and POSTs it through postWithRetry
 * and HttpUtils. fetchConfigs then checks the transport result, the HTTP status and the body's
 * ret_code in turn, and reports each outcome to CloudConfigStats with a code and the elapsed time.
 * The static fields debug, url and localConfig are shared by every instance and control which
 * endpoint is used and whether the response body is replaced.
 */
package app.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.lannerex.id.LannerexIdProvider;
import com.talnero.analytics.utils.ParamEncoder;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.DeviceInfo;
import com.talnero.net.NetworkInfoUtils;

import cloud.torranor.CloudConfig;
import app.sdk.info.AppInfoUtil;
import app.sdk.location.LocationHelper;
import app.stats2.CloudConfigStats;
import app.sdk.telephony.SimInfo;
import app.sdk.telephony.StationInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRequest {
    public static String tag = "Cloud.Request";

    /**
     * When non-empty, this text is parsed in place of the server's body, but only after a request
     * has already returned status 200.
     */
    public static String localConfig = "";

    /**
     * When true, getConfigUrl ignores url and returns the dev endpoint.
     */
    public static boolean debug = false;

    /**
     * The config server's address when debug is off.
     */
    public static String url = "https://cloud-config.example/omc";

    /**
     * Builds the encoded request parameters from the app and device information.
     * Returns null if the parameters could not be built or encoded.
     */
    public static Map<String, String> buildRequestParams(Context context, String adPlacementId) {
        String encoded = null;
        try {
            JSONObject postParams = new JSONObject();

            Resources resources = context.getResources();

            postParams.put("app_pkg", AppInfoUtil.getPackageName(context));
            // An empty or null placement id falls back to the app's own id; the single-argument
            // overload always passes an empty string.
            postParams.put("app_id", TextUtils.isEmpty(adPlacementId) ? AppInfoUtil.getAppId(context) : adPlacementId);
            postParams.put("app_ver", AppInfoUtil.getAppVersion(context));
            postParams.put("sdk_ver", AppInfoUtil.getSdkVersion());
            postParams.put("sdk_ver_c", AppInfoUtil.getSdkVersionCode());
            postParams.put("release_channel", AppInfoUtil.getReleaseChannel());
            postParams.put("uid", AppInfoUtil.getUserId());
            postParams.put("config_version", CloudConfig.getConfigVersion());
            // getGeo can throw, for example when a stored latitude is not a number; the catch
            // below turns that into a null result.
            postParams.put("geo", getGeo());
            postParams.put("device_id", DeviceInfo.getDeviceId(context));
            postParams.put("lannerex_id", LannerexIdProvider.getLannerexId());
            postParams.put("android_id", DeviceInfo.getAndroidId(context));
            postParams.put("gaid", DeviceInfo.getGaid(context));
            postParams.put("sim_country", SimInfo.getSimCountry());
            postParams.put("os_type", "android");
            postParams.put("os_version", Build.VERSION.SDK_INT);
            postParams.put("screen_width", resources.getDisplayMetrics().widthPixels);// px
            postParams.put("screen_height", resources.getDisplayMetrics().heightPixels);
            postParams.put("brand", Build.BRAND);
            postParams.put("manufacturer", Build.MANUFACTURER);
            postParams.put("device_model", Build.MODEL);
            postParams.put("country", resources.getConfiguration().locale.getCountry());
            postParams.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH));
            postParams.put("lang", resources.getConfiguration().locale.getLanguage());
            postParams.put("dpi", resources.getDisplayMetrics().densityDpi);
            postParams.put("sim_count", DeviceInfo.getSimCount(context));
            postParams.put("sim_active_cnt", DeviceInfo.getActiveSimCount(context));
            // Wall-clock milliseconds, unlike the elapsedRealtime durations measured in
            // fetchConfigs.
            postParams.put("ts", System.currentTimeMillis());
            Logger.debug(tag, "createCloudReqBody postParams = " + postParams.toString());

            // The whole JSON text is encoded as one string, so the server receives a single value
            // rather than separate fields.
            encoded = ParamEncoder.encode(postParams.toString());
        } catch (Exception e) {
            Logger.debug(tag, "error = "+ e);
        }

        if (TextUtils.isEmpty(encoded)) {
            return null;
        }

        // One entry only; because HttpUtils writes values without their keys, the POST body is
        // just the encoded string.
        Map<String, String> params = new HashMap<>();
        params.put("param", encoded);
        Logger.debug(tag, "createCloudReqBody encoded postParams = " + params.toString());

        return params;
    }

    /**
     * Builds the encoded request parameters with the default app id.
     */
    public final Map<String, String> buildRequestParams(Context context) {
        return buildRequestParams(context, "");
    }

    /**
     * Fetches the configs from the cloud and reports the result of the pull.
     * Returns the response JSON on success, otherwise null.
     */
    public JSONObject fetchConfigs(Context context, String pos) {
        // elapsedRealtime is monotonic, so the durations reported below are not skewed if the wall
        // clock changes mid-request.
        long startTime = SystemClock.elapsedRealtime();


        String configUrl = getConfigUrl();

        String appId = AppInfoUtil.getAppId(context);


        Map<String, String> params = buildRequestParams(context);
        if (null == params) {
            Logger.debug(tag, appId + "#request createCloudReqBody failed");
            // Code 1000 means the request body could not be built, so no network call is made.
            CloudConfigStats.reportPullResult(context, "1000", pos, SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        // Null here means all three attempts threw IOException; any HTTP status, including an
        // error status, comes back as a response.
        UrlResponse response = postWithRetry(configUrl, params);
        Logger.debug(tag, appId + "#getConfigsFromCloud response = " + response);
        if (null == response) {
            Logger.debug(tag, "#request getUrlResponse failed");
            CloudConfigStats.reportPullResult(context, "1001", pos, SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        // Time until the response arrived; it is used for the status and empty-body reports, and
        // for the 1004 report if parsing throws before it is recomputed.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            Logger.debug(tag, appId + "#getConfigsFromCloud Get configs failed and status code = " + statusCode);
            // The status is appended, so a 503 reply is reported as 1002_503.
            CloudConfigStats.reportPullResult(context, "1002_" + statusCode, pos, costTime);
            return null;
        }

        String json = TextUtils.isEmpty(localConfig) ? response.getContent() : localConfig;
        if (!TextUtils.isEmpty(localConfig)) {
            Logger.info(tag, appId + "#getConfigsFromCloud from local.");
        }
        if (NetworkInfoUtils.isEmpty(json)) {
            Logger.debug(tag, appId + "#getConfigsFromCloud The json is empty.");
            CloudConfigStats.reportPullResult(context, "1003", pos, costTime);
            return null;
        }

        try {
            JSONObject contentJson = new JSONObject(json);
            // optInt yields 0 when ret_code is missing or not numeric, which falls to the final
            // else and is reported as 10003.
            int retCode = contentJson.optInt("ret_code");
            costTime = SystemClock.elapsedRealtime() - startTime;
            Logger.debug(tag, appId + "#getConfigsFromCloud Get configs success and result = " + retCode);
            // Only 10000 returns the parsed JSON; 10001, 10002 and every other value are reported
            // under their own code and return null.
            if (retCode == 10000) {
                CloudConfigStats.reportPullResult(context, "10000", pos, costTime);
                return contentJson;
            } else if (retCode == 10001) {
                CloudConfigStats.reportPullResult(context, "10001", pos, costTime);
                return null;
            } else if (retCode == 10002) {
                CloudConfigStats.reportPullResult(context, "10002", pos, costTime);
                return null;
            } else {
                CloudConfigStats.reportPullResult(context, "10003", pos, costTime);
                return null;
            }
        } catch (Exception e) {
            Logger.debug(tag, "Exception = " + e);
        }

        // Reached only when the body is not valid JSON or another exception occurs while handling
        // it.
        CloudConfigStats.reportPullResult(context, "1004", pos, costTime);
        return null;
    }

    /**
     * Makes at most three attempts with 30-second connect and read timeouts. Each IOException is
     * logged with the running attempt count and followed by a random pause of 0 to 9999 ms, even
     * after the third failure. Other exceptions propagate to the caller.
     */
    public final UrlResponse postWithRetry(String url, Map<String, String> params) {
        int count = 0;
        while (count < 3) {
            try {
                return HttpUtils.post(url, params, 30*1000, 30*1000);
            } catch (IOException e) {
                Logger.error(tag, "doRetryPost(): URL: " + url + ", Retry count:" + (++count) + " and exception:" + e.toString());

                try{
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10000));
                } catch (Exception e2) {}
            }
        }

        return null;
    }

    /**
     * Chooses the endpoint from the static debug flag, so changing debug or url affects every
     * instance.
     */
    public final String getConfigUrl() {
        return  debug ? "http://dev.cloud-config.example/omc" : url;
    }

    /**
     * lat and lon are added only when LocationHelper has a last known position, and are parsed to
     * Float, so a non-numeric value throws NumberFormatException; station is always added.
     */
    public static JSONObject getGeo() throws JSONException {
        JSONObject geo = new JSONObject();
        Pair<String, String> geoPair = LocationHelper.getInstance().getLastLatLon();
        if (geoPair != null) {
            geo.put("lat", Float.valueOf(geoPair.first));
            geo.put("lon", Float.valueOf(geoPair.second));
        }
        geo.put("station", StationInfo.getStation());
        return geo;
    }
}
