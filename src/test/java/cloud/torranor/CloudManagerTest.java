/*
 * Runs the cloud ad-config sync under Robolectric and checks what the stored config then serves.
 * Most tests start the host through StartExample.host and wait for the "cloud_init" flag before
 * calling sync or syncWithForce on the manager. A test feeds a reply by setting
 * CloudRequest.localConfig to a JSON body, or empties it and points CloudRequest.url at a stub
 * server path. The results are read back through CloudStore, CloudConfig, CloudConfigs and
 * AdColonyHelper.
 */
package cloud.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.cloud.CloudRequest;
import cloud.zalneren.CloudStore;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.assertions.Preferences;
import com.talnero.config.CloudConfigs;

import example.StartExample;
import stub.server.StubServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {
    private Context context;
    private CloudManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = CloudManager.getInstance();
        // These statics outlive a test, so they are emptied here; a canned reply or default layer
        // left by an earlier test would otherwise shape this test's sync.
        CloudRequest.localConfig = "";
        CloudConfig.defaultLayer = "";
    }

    /** The start-up's "app_init" sync, run when the ad runtime starts. */
    private void startSdk() throws Exception {
        StartExample.host();
        // The helper returns only once the "init" preferences hold "cloud_init" as true, so
        // callers never act on a sync that is still running.
        Loopers.until("the start-up sync", () -> new Preferences(context, "init").getBoolean("cloud_init", false));
    }

    @Test
    public void startUpSyncFetchesStoresAndServesTheConfig() throws Exception {
        startSdk();

        // Every expected value below comes from the stub server's start-up reply, so a change to
        // that reply changes these expectations.
        assertTrue(new CloudStore(context).loadGameAd().get("game_ad").toString().contains("YOUR_BANNER_ID"));
        assertEquals(Collections.singletonList("YOUR_REWARDED_ID"), CloudConfig.getAdTypePosIds().get("rwd"));
        assertTrue(CloudConfig.getLayerJsonByPos("YOUR_INTERSTITIAL_ID").contains("fbitl"));
        assertTrue(CloudConfig.hasLayer(context, "YOUR_BANNER_ID"));
        assertFalse(CloudConfig.hasLayer(context, "no_such_pos"));
        assertTrue(CloudConfig.getCommonString(context, "single_ad_source").contains("ironsourceitl"));
        assertEquals("stub-adcolony-app", CloudConfig.getAppKey("AdColony"));
        // The zones come back comma-joined, in the order interstitial, rewarded, banner.
        assertEquals("adcolony-itl-zone,adcolony-rwd-zone,adcolony-banner-zone", AdColonyHelper.getZoneIds());
        assertEquals(1800L, CloudConfigs.getLong(context, "update_interval", 0L));
        assertEquals("1", CloudConfigs.getString(context, "config_version"));
    }

    @Test
    public void updateIntervalHoldsBackTheNextFetch() throws Exception {
        startSdk();
        // Right after the start-up sync the 1800 s interval has not passed, so a plain sync does
        // no fetch and returns false.
        assertFalse(manager.sync(context, "app_init"));

        // Setting cache_data_time to now minus 1,801,000 ms makes the last fetch look one second
        // older than the interval, so the next sync fetches and returns true.
        new Preferences(context).putLong("cache_data_time", System.currentTimeMillis() - 1801 * 1000L);
        assertTrue(manager.sync(context, "app_init"));
    }

    @Test
    public void failedOrRefusedFetchKeepsTheStoredConfig() throws Exception {
        startSdk();
        // The served game_ad value, with "{}" as its default, is kept for comparison after the two
        // failed fetches.
        String stored = CloudConfig.getGameAdValue("{}");

        CloudRequest.localConfig = "{\"ret_code\":10002}";
        // A forced sync fetches even inside the interval, and this refused reply makes it return
        // false.
        assertFalse(manager.syncWithForce(context, "app_init", true));
        CloudRequest.localConfig = "";
        // The canned reply is emptied first so the request goes to the stub server, where this
        // unknown path makes the fetch fail.
        CloudRequest.url = StubServer.start().url("/no-such-path");
        assertFalse(manager.syncWithForce(context, "app_init", true));

        // The in-memory value and the store both still hold the config from before the two
        // failures.
        assertEquals(stored, CloudConfig.getGameAdValue("{}"));
        assertEquals(stored, new CloudStore(context).loadGameAd().get("game_ad"));
    }

    @Test
    public void adColonyZonesAfterALayerWithoutNetworksAreSaved() throws Exception {
        startSdk();
        // The first layer has no network_config at all, and ret_code 10000 marks the reply as
        // accepted.
        CloudRequest.localConfig = "{\"ret_code\":10000,\"layer_config\":[{\"pos_id\":\"empty\",\"ad_type\":\"itl\"},"
                + "{\"pos_id\":\"video\",\"ad_type\":\"rwd\",\"network_config\":[{\"name\":\"adcolony\",\"source\":\"adcolonyrwd\",\"identity\":\"z-late\"}]}]}";
        assertTrue(manager.syncWithForce(context, "app_init", true));

        // Only the late zone remains, so the empty first layer neither stops the scan nor leaves
        // the start-up zones in place.
        assertEquals("z-late", AdColonyHelper.getZoneIds());
    }

    @Test
    public void defaultLayerServesWhileNothingIsStored() {
        // There is no host start and no sync here, so nothing is stored and lookups fall back to
        // the default layer.
        manager.init(context);
        CloudConfig.initDefaultLayer(context);
        // hasDefaultLayer turns true only once the read has completed, so the lookup waits for it.
        Loopers.until("the default layer read", CloudConfig::hasDefaultLayer);

        assertTrue(CloudConfig.getLayerJsonByPos("YOUR_REWARDED_ID").contains("fbrwd"));
    }
}
