/*
 * Owns the single cloud config store and decides when to fetch a fresh game_ad config from the
 * server. init must run first: it creates the requester and CloudStore, points ConfigReader at the
 * same preferences, starts a background load and marks the manager initialized. Before that, syncs
 * return false and config reads return their defaults. A sync passes a portal throttle and a
 * staleness check, then fetches JSON and hands it to saveData, which stores it and stamps the save
 * time.
 */
package cloud.torranor;

import android.content.Context;
import android.text.TextUtils;

import app.cloud.CloudRequest;
import cloud.zalneren.CloudStore;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.config.ConfigGroup;
import com.talnero.config.ConfigReader;
import com.talnero.config.cache.ConfigLoader;
import com.talnero.config.cache.ConfigSource;

import java.util.Collections;

import org.json.JSONObject;

public class CloudManager {
    public CloudRequest requester;
    public CloudStore storage;

    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    public static volatile CloudManager instance;
    /**
     * Set at the end of init, possibly before the background load finishes; CloudStore.get loads
     * on demand if it is read first.
     */
    public volatile boolean initialized;

    /**
     * Time of the last "app_init" sync, shared by every sync for the 10-second throttle.
     */
    public static long lastSyncTime;

    public static CloudManager getInstance() {
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * Data counts as stale once more than the update interval has passed since saveData stamped
     * cache_data_time. For example, an interval of 1800 s gives 1,800,000 ms, so data saved 31
     * minutes ago is stale.
     */
    public final boolean isRefreshNeeded(Context context) {
        Preferences prefs = new Preferences(context);
        long cacheDataTime = prefs.getLong("cache_data_time");
        long cacheTimeInterval = System.currentTimeMillis() - cacheDataTime;

        long updateIntervalMillis = CloudConfig.getUpdateInterval() * 1000L;
        // isShouldRefresh, true. need to request server for update
        //                  false.use cache data
        boolean isShouldRefresh = cacheTimeInterval > updateIntervalMillis;
        Logger.debug("Cloud.Manager",
                "isShouldRefresh()  " + "-> cacheTimeInterval = " + cacheTimeInterval + " ,UpdateInterval = "
                        + updateIntervalMillis + ",isShouldRefresh =  " + isShouldRefresh);
        return isShouldRefresh;
    }

    public final boolean syncData(Context context, String portal) {
        // Any failure in fetching or saving is logged and reported as false, and a null response
        // stores nothing.
        try {
            Logger.debug("Cloud.Manager", "sync portal = " + portal);
            JSONObject json = requester.fetchConfigs(context, portal);
            if (json != null && !TextUtils.isEmpty(json.toString())) {
                // print json
                Logger.debug("Cloud.Manager", "sync success and request json = " + json.toString());

                // save data
                saveData(context, json);
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.infoException("Cloud.Manager", "syncData（） ", e);
            return false;
        }
    }

    public void init(Context context) {
        requester = new CloudRequest();
        storage = new CloudStore(context);
        // CloudConfigs reads the stored config through ConfigReader.
        ConfigReader.getInstance().setSource(new ConfigSource(new ConfigLoader(Collections.singletonList(new ConfigGroup("game_ad")), storage.cache)));
        TaskRunner.exec(new TaskRunner.NamedTask("Cloud.Init") {
            @Override
            public void execute() {
                storage.load();
                Logger.debug("Cloud.Manager", "init finish");
            }
        });
        initialized = true;
    }

    public void syncAsync(final String portal) {
        TaskRunner.exec(new TaskRunner.NamedTask("Cloud.sync") {
            @Override
            public void execute() {
                sync(GlobalStore.getContext(), portal);
            }
        });
    }

    public boolean sync(Context context, String portal) {
        return syncWithForce(context, portal, false);
    }

    /**
     * Synchronizes the cloud configuration.
     *              <br>
     * @param context
     * @param portal  Synchronize Scene
     * @param force   Skip the refresh interval check
     * @return whether new data was fetched and saved
     */
    public boolean syncWithForce(Context context, String portal, boolean force) {
        if (!initialized) {
            return false;
        }
        // An "app_init" sync always passes this check and resets the throttle clock. Any other
        // portal within 10 s of it is dropped, e.g. app_init at t and another portal at t+5 s
        // returns false, while at t+12 s it goes on.
        if (TextUtils.equals("app_init", portal)) {
            lastSyncTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastSyncTime < 10000L) {
                return false;
            }
        }
        // Without force, an existing config that is not yet stale is kept; with no stored config
        // the fetch goes ahead.
        if (!force && CloudConfig.hasGameAdConfig() && !isRefreshNeeded(context)) {
            return false;
        }
        boolean ret = syncData(context, portal);
        if (ret) {
            // cloud_init in the "init" preferences marks that at least one sync succeeded.
            new Preferences(context, "init").setBoolean("cloud_init", true);
        }
        Logger.debug("Cloud.Manager", "sync finish");
        return ret;
    }

    /**
     * Putting through CloudStore both persists the value and updates the in-memory map, so reads
     * see the new config at once.
     */
    public final void saveData(Context context, JSONObject json) {
        storage.put("game_ad", json.toString());

        // save update time
        Preferences prefs = new Preferences(context);
        prefs.setLong("cache_data_time", System.currentTimeMillis());

        // save AdColonyIds
        AdColonyHelper.saveAllAdColonyIds(context, json);
    }

    /**
     * storage is null until init runs, hence the early return.
     */
    public String getConfigValue(String key) {
        if (!initialized) {
            return "";
        }
        return storage.get(key, "");
    }

    public String getConfigValue(String key, String defValue) {
        if (!initialized) {
            return defValue;
        }
        return storage.get(key, defValue);
    }
}
