/*
 * The start: plays the host app's part and no more. It starts the stand-in server, points the
 * SDK's servers at it, creates the manifest's providers as Android does at process start
 * (Robolectric does not) and starts the game's main activity.
 */
package example;

import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.stats.EventManager;

import java.io.IOException;

import org.robolectric.Robolectric;

import app.upgrade.request.GameUpgradeRequest;
import belbevex.request.BelbeVexRequest;
import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.update.openapi.UpdateZygoteProvider;
import stub.server.StubServer;

public final class StartExample {

    private StartExample() {
    }

    /** The host's process start: the stand-in server, the SDK's server URLs and the providers. */
    public static StubServer host() throws IOException {
        StubServer server = StubServer.start();
        com.talnero.common.netcore.GameHostApi.host = server.url("");
        EventManager.uploadUrl = server.url("/lannerex/upload");
        ApiUrlBuilder.testGatewayUrl = server.url("/pay/");
        GameUpgradeRequest.upgradeUrl = server.url("/game/sdkGameUpgrade");
        Robolectric.buildContentProvider(UpdateZygoteProvider.class).create();
        BelbeVexRequest.url = server.url("/game/sdkGameFuncBall");
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.example.game.assistanttouch");
        return server;
    }
}
