/*
 * Drives the SDK's start-up through StartExample.host() under Robolectric and checks what it
 * leaves behind: the build environment, the gateway build type, a stored preference, the
 * background service it starts, and events that reach the stub server's stats endpoint. Each test
 * starts the host afresh and records events through SUnitSDK. It then triggers an upload by an
 * explicit report, by a system broadcast or by running a service by hand, and polls with
 * Loopers.until until StatsUploadApi holds the event under its name.
 */
package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

import com.talnero.app.DefaultService;
import com.talnero.common.services.BackgroundDefaultService;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.stats.EventManager;

import org.cocos2dx.javascript.SDK.SUnitSDK;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.StartExample;
import stub.server.StatsUploadApi;
import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void testModeSetsUpStatsAndTheTestGateway() throws Exception {
        StartExample.host();
        assertEquals(BuildEnv.Test, SdkLogger.currentEnv);
        assertEquals(SPBuildType.Test, ApiUrlBuilder.getBuildType());
        Application app = RuntimeEnvironment.getApplication();
        // The default passed is true, so this assertion fails unless start-up actually stored
        // false under "gameLevelStart".
        assertFalse(new com.talnero.common.assertions.Preferences(app).getBoolean("gameLevelStart", true));
        // Only the first service start that start-up recorded is checked, and only by the suffix
        // of its class name.
        assertTrue("background service started", shadowOf(app).getNextStartedService().getComponent()
                .getClassName().endsWith("BackgroundDefaultService"));
    }

    @Test
    public void noModeIsProd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mode meta-data is removed before the init provider is created, so start-up reads no
        // mode at all, and the test expects that to select Prod for both the logger and the
        // gateway.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.jaltaro.mode");
        // Creating the provider under its authority runs start-up directly, in place of
        // StartExample.host().
        Robolectric.setupContentProvider(InitializeProvider.class, "com.example.game.talnero.init");
        assertEquals(BuildEnv.Prod, SdkLogger.currentEnv);
        assertEquals(SPBuildType.Prod, ApiUrlBuilder.getBuildType());
    }

    @Test
    public void levelAndCustomEventsReachTheStatsServer() throws Exception {
        StartExample.host();
        SUnitSDK sdk = SUnitSDK.getInstance();
        sdk.gameLevelStart("L7");
        sdk.onEvent("shop_buy", "item", "sword");
        sdk.gameLevelEnd("L7");
        EventManager.getInstance().report("test");
        // Only game_level_end is polled for. The start event and shop_buy are read straight after
        // with get(0), so the test relies on both having been uploaded no later than the end
        // event.
        Loopers.until("level end uploaded", () -> !StatsUploadApi.named("game_level_end").isEmpty());
        assertEquals("L7", StatsUploadApi.named("game_level_start").get(0).optJSONObject("params").optString("level"));
        assertEquals("sword", StatsUploadApi.named("shop_buy").get(0).optJSONObject("params").optString("item"));
        assertEquals("1.2.6.0", StatsUploadApi.named("shop_buy").get(0).optString("channel"));
    }

    @Test
    public void systemBroadcastSendsTheBackgroundReport() throws Exception {
        StartExample.host();
        SUnitSDK.getInstance().onEvent("before_screen_off", "k", "v");
        Application app = RuntimeEnvironment.getApplication();
        // The event is recorded before the screen-off broadcast, so the upload that this broadcast
        // triggers must carry it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Loopers.until("background upload", () -> !StatsUploadApi.named("before_screen_off").isEmpty());
    }

    @Test
    public void overlappingReportsUploadEachEventOnce() throws Exception {
        StartExample.host();
        SUnitSDK.getInstance().onEvent("unlock_check", "k", "v");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Loopers.until("unlock upload", () -> !StatsUploadApi.named("unlock_check").isEmpty());
        // The pause gives an upload from the second broadcast time to arrive before the batches
        // are counted.
        Thread.sleep(500);
        // Collects the distinct batch values of every uploaded copy of the event. Several copies
        // may exist, but a single batch value shows that one upload carried them all.
        Set<Object> uploads = new HashSet<>();
        for (JSONObject event : StatsUploadApi.named("unlock_check")) {
            uploads.add(event.opt("batch"));
        }
        assertEquals("the event's copies (one per collector) all in one upload", 1, uploads.size());
    }

    @Test
    public void connectivityChangeUploadsThroughTheLannerexService() throws Exception {
        StartExample.host();
        SUnitSDK.getInstance().onEvent("before_connectivity", "k", "v");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the broadcast receivers, so the service starts they make are
        // recorded before they are drained below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = null;
        // Drains every recorded service start and keeps the last one for DefaultService, skipping
        // any others. If there is none, upload stays null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DefaultService.class.getName().equals(started.getComponent().getClassName())) {
                upload = started;
            }
        }
        // Robolectric does not run started services on its own, so the service is created with the
        // recorded intent and given one start command, with flags 0 and startId 1.
        Robolectric.buildService(DefaultService.class, upload).create().startCommand(0, 1);
        Loopers.until("lannerex upload", () -> !StatsUploadApi.named("before_connectivity").isEmpty());
    }

    @Test
    public void backgroundServiceRunsItsFirstCommand() throws Exception {
        StartExample.host();
        SUnitSDK.getInstance().onEvent("before_background", "k", "v");
        // The first recorded service start is taken as the background service's intent, so
        // start-up must have started that service before any other.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // as Android does: the first command right after onCreate
        BackgroundDefaultService service = Robolectric.buildService(BackgroundDefaultService.class, start).get();
        service.onCreate();
        service.onStartCommand(start, 0, 1);
        Loopers.until("background timer upload", () -> !StatsUploadApi.named("before_background").isEmpty());
        // onDestroy closes the service's lifecycle once its upload has been seen.
        service.onDestroy();
    }
}
