/*
 * The start: plays the host app's part and no more. It starts the stand-in server, points the
 * SDK's servers at it, creates the manifest's providers as Android does at process start
 * (Robolectric does not) and starts the game's main activity, then plays a level as the game's
 * script would and prints what the SDK did. Run it with
 * mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.aggregationsdk.InitializeProvider;
import com.talnero.common.netcore.GameHostApi;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.stats.EventManager;
import com.talnero.update.openapi.UpdateZygoteProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CocosSDK;
import org.cocos2dx.javascript.SDK.SUnitSDK;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cloud.CloudRequest;
import app.ui.FloatBallPopup;
import app.upgrade.request.GameUpgradeRequest;
import belbevex.request.BelbeVexRequest;
import cloud.torranor.CloudConfig;
import stub.ads.AdNetworks;
import stub.server.StatsUploadApi;
import stub.server.StubServer;
import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public final class StartExample {

    /** The host's process start: the stand-in server, the SDK's server URLs and the providers. */
    public static StubServer host() throws IOException {
        StubServer server = StubServer.start();
        CloudRequest.url = server.url("/omc");
        GameHostApi.host = server.url("");
        EventManager.uploadUrl = server.url("/lannerex/upload");
        ApiUrlBuilder.testGatewayUrl = server.url("/pay/");
        GameUpgradeRequest.upgradeUrl = server.url("/game/sdkGameUpgrade");
        BelbeVexRequest.url = server.url("/game/sdkGameFuncBall");
        // the providers, in the manifest's order
        Robolectric.setupContentProvider(InitializeProvider.class, "com.example.game.talnero.init");
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.example.game.assistanttouch");
        Robolectric.setupContentProvider(UpdateZygoteProvider.class, "com.example.game.update");
        return server;
    }

    @Test
    public void start() throws Exception {
        host();
        Robolectric.buildActivity(AppActivity.class).setup();
        SUnitSDK sdk = SUnitSDK.getInstance();
        Loopers.until("the ads to load", () -> sdk.checkInterstitialAd() && sdk.rewardedAdIsLoad());
        sdk.gameLevelStart("1");
        sdk.showBanner(false);
        sdk.showInterstitialAd("level_start");
        Loopers.until("the interstitial to close", () -> CocosSDK.getInstance().events.contains("ad/InterstitialShowSuccess"));
        sdk.showRewardedAd("res", "coins", "");
        Loopers.until("the reward", () -> CocosSDK.getInstance().events.contains("OnRewardAdCompleted"));
        sdk.onEvent("shop_buy", "item", "sword");
        sdk.gameLevelEnd("1");
        EventManager.getInstance().report("example");
        Loopers.until("the stats upload", () -> !StatsUploadApi.named("game_level_end").isEmpty());
        Loopers.until("the assistive-touch ball", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return FloatBallPopup.instance != null && FloatBallPopup.instance.isShowing();
        });

        System.out.println("cloud ad config version: " + CloudConfig.getConfigVersion());
        System.out.println("ad network SDKs started: " + AdNetworks.starts);
        System.out.println("ads shown: " + AdNetworks.shows);
        System.out.println("the game heard: " + CocosSDK.getInstance().events);
        System.out.println("the game's script ran: " + Cocos2dxJavascriptJavaBridge.evaluated);
        List<String> uploaded = new ArrayList<>();
        for (JSONObject event : StatsUploadApi.events) {
            uploaded.add(event.optString("id"));
        }
        System.out.println("stats uploaded: " + uploaded);
        System.out.println("assistive-touch ball shown over the game: " + FloatBallPopup.instance.isShowing());
    }
}
