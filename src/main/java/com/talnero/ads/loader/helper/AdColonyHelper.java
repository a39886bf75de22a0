/*
 * Configures the AdColony SDK from saved zone ids and an app key. saveAllAdColonyIds scans a
 * config response for networks named adcolony and stores their identities in Preferences as one
 * comma-joined string. initialize reads that string back, splits it into zones, and picks consent
 * options from the AdSettings debug flag. It calls AdColony.configure only when an app key exists,
 * so ids must be saved first for any zones to be passed.
 */
package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

import sdk.core.runtime.AdSdkState;
import sdk.core.runtime.AppContext;
import sdk.core.settings.AdSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyHelper {

    public static final String TAG = "AdColonyHelper";

    public static volatile AtomicBoolean hasInitialized = new AtomicBoolean(false);

    public static final String ADCOLONY_AD_IDS = "adcolony_ad_ids";

    public static AdColonyAppOptions getAdColonyAppOptions() {
        if (AdSettings.getInstance().isDebug()) {
            // Debug and release options differ only in the values given to the options' setters. The choice
            // follows the global AdSettings debug flag.
            return new AdColonyAppOptions().setGDPRConsentString("1").setGDPRRequired(true);
        }
        return new AdColonyAppOptions().setGDPRConsentString("0").setGDPRRequired(false);
    }

    public static String getZoneIds() {
        Preferences prefs = new Preferences(GlobalStore.getContext());
        return prefs.getString(ADCOLONY_AD_IDS);
    }

    public static void initialize() {
        initialize(AppContext.application);
    }

    public static void initialize(Application context) {
        // hasInitialized is set only after configure succeeds, so a missing app key leaves it
        // false and a later call tries again.
        if (hasInitialized.get()) {
            return;
        }
        AdColonyAppOptions adColonyAppOptions = getAdColonyAppOptions();
        // For example, a saved value "z1,z2" becomes the zones {"z1", "z2"}, and a value without
        // commas becomes a single zone.
        String[] zoneIds = getZoneIds().split(",");
        for (String zoneId : zoneIds) {
            Logger.debug(TAG, "zoneIds = " + zoneId);
        }
        String appId = AdSdkState.getAppKey(context, "AdColony");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AdColony.configure(context, adColonyAppOptions, appId, zoneIds);
        hasInitialized.set(true);
    }

    public static void setTestingMode(Context context) {
        Logger.info(TAG, "setTestingMode");
    }

    public static void saveAllAdColonyIds(Context context, JSONObject response) {
        String ids = "";
        try {
            JSONArray layers = response.optJSONArray("layer_config");
            // A response without layer_config returns before anything is written, so the
            // previously saved ids are kept.
            if (layers == null) return;
            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.getJSONObject(i);
                JSONArray networks = layer.optJSONArray("network_config");
                if (networks == null) {
                    // A layer without network_config is skipped; the later layers are still scanned.
                    continue;
                }
                for (int j = 0; j < networks.length(); j++) {
                    JSONObject network = networks.getJSONObject(j);
                    String name = network.optString("name");
                    if (TextUtils.equals("adcolony", name)) {
                        // Identities are joined with commas and no leading separator: identities A
                        // then B give "A,B". The name must match "adcolony" exactly, including
                        // case.
                        ids = TextUtils.isEmpty(ids) ? ids.concat(network.optString("identity")) : ids.concat("," + network.optString("identity"));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed layer or network entry stops the scan, but the ids gathered up to that
            // point are still saved below.
            e.printStackTrace();
        }
        Preferences prefs = new Preferences(context);
        prefs.putString(ADCOLONY_AD_IDS, ids);
    }


}
