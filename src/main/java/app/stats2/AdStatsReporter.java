/*
 * Builds and sends ad analytics events for shown, clicked, rewarded, EXS-shown and CP banner
 * cases. Each ad-result method returns early on a null context or ad result. Otherwise it starts
 * from the common map that buildAdEventParams returns, may add stats_type and caller extras, logs
 * the map at debug level and passes it to AdCacheReporter.report under a fixed event id. Any
 * exception while building or sending is caught and logged, so callers never see a failure.
 * reportCpBannerAd builds its own smaller map without an ad result.
 */
package app.stats2;

import android.content.Context;
import android.text.TextUtils;

import ads.core.AdResult;
import app.sdk.info.AppInfoUtil;
import ads.util.AdStyleUtil;
import sdk.core.runtime.AppContext;
import ads.layer.ExtraAdItem;

import com.talnero.common.assertions.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatsReporter {

    /**
     * Delegates with an empty stats type, which the four-argument overload skips because
     * TextUtils.isEmpty is true for "", so no stats_type key is added.
     */
    public static void reportAdShowed(Context context, AdResult adResult, HashMap<String, String> statsInfoMap) {
        reportAdShowed(context, adResult, "", statsInfoMap);
    }

    public static void reportAdClicked(Context context, AdResult adResult, String statsType, HashMap<String, String> extraParams) {
        // The null check sits before the try, so a null context or ad result sends nothing and
        // logs nothing.
        if (context == null || adResult == null) {
            return ;
        }

        try {
            HashMap<String, String> params = buildAdEventParams(context, adResult);
            if (!TextUtils.isEmpty(statsType)) {
                // This is put before the extras, so an extraParams entry named stats_type replaces
                // it, since putAll overwrites equal keys.
                params.put("stats_type", statsType);
            }
            if (extraParams != null) {
                params.putAll(extraParams);
            }

            Logger.debug("AD.UI.Stats", "reportAdClickedEx: " + params.toString());
            AdCacheReporter.report(context,  "SDK_AdClicked", params);
        } catch (Exception e) {
            Logger.debug("AD.UI.Stats", "reportAdClicked error : " + e.getMessage());
        }
    }

    /**
     * Sends only the common parameters, with no stats type or extras.
     */
    public static void reportAdShowedEXS(Context context, AdResult adResult) {
        if (context == null || adResult == null) {
            return ;
        }

        try {
            HashMap<String, String> params = buildAdEventParams(context, adResult);

            Logger.debug("AD.UI.Stats", "reportAdShowedEXS: " + params.toString());
            AdCacheReporter.report(context, "SDK_AdShowedEXS", params);
        } catch (Exception e) {
            Logger.debug("AD.UI.Stats", "reportAdShowedEXS error : " + e.getMessage());
        }

    }

    public static void reportAdRewarded(Context context, AdResult adResult, HashMap<String, String> extraParams) {
        if (context == null || adResult == null) {
            return ;
        }

        try {
            HashMap<String, String> params = buildAdEventParams(context, adResult);
            // Extras go in last and override any common key of the same name.
            if (extraParams != null) {
                params.putAll(extraParams);
            }

            Logger.debug("AD.UI.Stats", "reportAdRewarded: " + params.toString());

            AdCacheReporter.report(context, "SDK_AdRewarded", params);
        } catch (Exception e) {
            Logger.debug("AD.UI.Stats", "reportAdRewarded error : " + e.getMessage());
        }
    }

    public static void reportAdShowed(Context context, AdResult adResult, String statsType, HashMap<String, String> statsInfoMap) {
        if (context == null || adResult == null) {
            return;
        }
        try {
            HashMap<String, String> map = buildAdEventParams(context, adResult);
            if (!TextUtils.isEmpty(statsType)) {
                map.put("stats_type", statsType);
            }
            if (statsInfoMap != null) {
                map.putAll(statsInfoMap);
            }

            Logger.debug("AD.UI.Stats", "reportAdShowed: " + map.toString());

            AdCacheReporter.report(context, "SDK_AdShowed", map);
        } catch (Exception e) {
            Logger.debug("AD.UI.Stats", "reportAdShowed error : " + e.getMessage());
        }
    }

    /**
     * Builds its map directly rather than through buildAdEventParams: the timestamp key is st
     * instead of et, no ad-result fields are included, and gameId is a top-level entry rather than
     * inside exfo.
     */
    public static void reportCpBannerAd(Context context, String pid, String method) {
        if (context == null) {
            return;
        }
        try {
            HashMap<String, String> map = new LinkedHashMap<>();

            map.put("st", String.valueOf(System.currentTimeMillis()));
            map.put("pkg_name", AppInfoUtil.getPackageName(context));
            map.put("sdk_version", AppInfoUtil.getSdkVersion());
            map.put("gameId", AppInfoUtil.getGameId(context));
            map.put("pid", pid);
            map.put("method", method);
            Logger.debug("AD.UI.Stats", "reportCpBannerAd: " + map.toString());

            AdCacheReporter.report(context, "SDK_CpBannerAd", map);
        } catch (Exception e) {
            Logger.debug("AD.UI.Stats", "reportCpBannerAd error : " + e.getMessage());
        }
    }

    /**
     * Shared by every ad-result report. LinkedHashMap keeps keys in insertion order, so logged and
     * reported parameters always follow this sequence. Whatever getExtra returns, null included,
     * is stored as it is.
     */
    public static HashMap<String, String> buildAdEventParams(Context context, AdResult adResult) {
        HashMap<String, String> map = new LinkedHashMap<>();

        map.put("et", String.valueOf(System.currentTimeMillis()));
        map.put("pkg_name", AppInfoUtil.getPackageName(context));
        map.put("sdk_version", AppInfoUtil.getSdkVersion());
        map.put("rid", adResult.getExtra("rid"));
        map.put("sid", adResult.getExtra("sid"));
        map.put("bid", adResult.getExtra("bid"));
        // The reported key sn takes the value of the isort extra.
        map.put("sn", adResult.getExtra("isort"));
        String pid = adResult.getPid();
        map.put("pid", AdStyleUtil.formatPid(pid));
        // The cast needs adResult to be an ExtraAdItem. Otherwise a ClassCastException is thrown,
        // which the calling report methods catch and log, sending nothing.
        ExtraAdItem adItem = (ExtraAdItem)adResult;
        map.put("lid", adItem.getLid());
        // This is the platform followed by the agency extra, or by nothing when agency is null.
        // For example, platform "p" with agency "a" gives "pa", and platform "p" with no agency
        // gives "p".
        map.put("plat", adItem.getPlatform() + (adResult.getExtra("agency") == null ? "" : adResult.getExtra("agency")));
        map.put("adfo", adResult.getAdInfo());
        map.put("is_from_gp", String.valueOf(AppContext.isFromGp));
        map.put("ad_type", adResult.getExtra("ad_type"));
        map.put("load_portal", adResult.getExtra("load_portal"));
        map.put("pve_id", adResult.getExtra("pve_id"));

        map.put("portal", adResult.getExtra("portal"));
        map.put("detail_portal", adResult.getExtra("detail_portal"));
        map.put("p2s", adResult.getExtra("p2s"));

        // exfo packs gameId and load_mode into a JSON string. load_mode falls back to "normal"
        // when the extra is null or empty. A JSONException is only printed, and the keys already
        // set are kept.
        JSONObject json= new JSONObject();
        try {
            json.put("gameId", AppInfoUtil.getGameId(context));
            String mode = adResult.getExtra("load_mode");
            json.put("load_mode", TextUtils.isEmpty(mode) ? "normal" : mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("exfo", json.toString());

        map.put("layer_type", adResult.getExtra("layer_type"));

        return map;
    }
}
