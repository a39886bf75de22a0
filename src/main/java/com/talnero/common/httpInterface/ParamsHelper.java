/*
 * Prepares request parameters. getDefaultParams builds the device and app identification fields
 * that httpConnection attaches to each request, layered under the caller's own values. getBodyMaps
 * serialises a string map into JSON object text. getCountryCode supplies the region part of the
 * device's configured locale.
 */
package com.talnero.common.httpInterface;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.talnero.lannerex.id.LannerexIdProvider;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.AppInfo;
import com.talnero.common.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsHelper {

    public static final String TAG = "ParamsHelper";
    
    public ParamsHelper() {
    }

	/**
	 * Returns "" for a null map. Otherwise each entry becomes a JSON property, and since org.json
	 * drops a key put with a null value, null values are absent from the output. Each pair is also
	 * printed to standard output.
	 */
	public static String getBodyMaps(Map<String, String> map) throws JSONException {
		if(map == null){
			return "";
		}
		
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

		JSONObject jsonObject = new JSONObject();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			System.out.println("Key = " + entry.getKey() + ", Value = "
					+ entry.getValue());
			jsonObject.put(entry.getKey(), entry.getValue());
		}
		return jsonObject.toString();
	}

	/**
	 * 获取默认的请求参数
	 */
	public static Map<String,String> getDefaultParams(Map<String, String> args){
		// Each identifier is added only when non-empty, so a device with no GAID simply has no
		// gaid key.
		Map<String, String> defaultParams = new HashMap<>();
	    try {
	        String country = getCountryCode(GlobalStore.getContext());
	        if (!TextUtils.isEmpty(country)) {
	        	defaultParams.put("country", country);
			}
	        defaultParams.put("osType", "android");
	        if (!TextUtils.isEmpty(String.valueOf(AppInfo.getVersionCode(GlobalStore.getContext())))) {
	        	defaultParams.put("appVer", String.valueOf(AppInfo.getVersionCode(GlobalStore.getContext())));
			}
	        if (!TextUtils.isEmpty(DeviceInfo.getDeviceId(GlobalStore.getContext()))) {
	        	defaultParams.put("deviceId", DeviceInfo.getDeviceId(GlobalStore.getContext()));
			}
	        if (!TextUtils.isEmpty(DeviceInfo.getGaid(GlobalStore.getContext()))) {
	        	defaultParams.put("gaid", DeviceInfo.getGaid(GlobalStore.getContext()));
			}
	        if (!TextUtils.isEmpty(DeviceInfo.getAndroidId(GlobalStore.getContext()))) {
	        	defaultParams.put("android_id", DeviceInfo.getAndroidId(GlobalStore.getContext()));
			}
	        if (!TextUtils.isEmpty(LannerexIdProvider.getLannerexId())) {
	        	defaultParams.put("lannerexId", LannerexIdProvider.getLannerexId());
			}
	        // Applied last so caller arguments override any default with the same key; for
	        // example, an explicit country wins over the locale value.
	        if (args != null) {
	        	defaultParams.putAll(args);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		Logger.verbose(TAG, defaultParams.toString());
		return defaultParams;
	}

    /**
     * Returns the locale's region code such as "US", or an empty string when the locale has no
     * region, which getDefaultParams then omits.
     */
    private static String getCountryCode(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        Locale locale = config.locale;

        return locale.getCountry();
    }
    

}
