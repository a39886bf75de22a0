/*
 * The start: plays the host app's part and no more. It starts the stand-in server, points the
 * SDK's servers at it, creates the manifest's providers as Android does at process start
 * (Robolectric does not) and starts the game's main activity.
 */
package example;

import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.aggregationsdk.InitializeProvider;
import com.talnero.common.netcore.GameHostApi;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.stats.EventManager;
import com.talnero.update.openapi.UpdateZygoteProvider;

import java.io.IOException;

import org.robolectric.Robolectric;

import app.cloud.CloudRequest;
import app.upgrade.request.GameUpgradeRequest;
import belbevex.request.BelbeVexRequest;
import stub.server.StubServer;

public final class StartExample {

    private StartExample() {
    }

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
}
