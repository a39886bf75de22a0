/*
 * Calls SDK helpers the way a host app would, each after StartExample.host(). FileUtils.readHead
 * reads from a StreamSource over a file written to the app's files dir.
 * EventReporter.reportActionEvent reaches StatsUploadApi after an explicit report.
 * GameClientManager.execute must throw GameException for two requests that carry no params.
 */
package com.talnero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talnero.common.file.FileUtils;
import com.talnero.common.file.StreamSource;
import com.talnero.common.netcore.EMethod;
import com.talnero.common.netcore.GameClientManager;
import com.talnero.common.netcore.GameException;
import com.talnero.common.netcore.GameHostApi;
import com.talnero.common.netcore.GameRequest;
import com.talnero.stats.EventManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import app.stats4.EventReporter;
import example.StartExample;
import stub.server.StatsUploadApi;
import testing.Loopers;

/** The helpers that the SDK offers with no caller of its own yet, called as a host would. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void streamSourceOpensAFileAndReadsItsHead() throws Exception {
        StartExample.host();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("LEVEL7;coins=40".getBytes(StandardCharsets.UTF_8));
        }
        // A fresh StreamSource is opened for each read. With 6, only "LEVEL7" comes back. With
        // 100, a limit longer than the 15-byte content, the whole string comes back rather than an
        // error.
        assertEquals("LEVEL7", FileUtils.readHead(StreamSource.open(file.getPath()), 6));
        assertEquals("LEVEL7;coins=40", FileUtils.readHead(StreamSource.open(file.getPath()), 100));
    }

    @Test
    public void eventReporterSendsItsEventToTheStatsServer() throws Exception {
        StartExample.host();
        LinkedHashMap<String, String> extras = new LinkedHashMap<>();
        extras.put("from", "menu");
        EventReporter.reportActionEvent("/shop", "main", "/buy", extras);
        EventManager.getInstance().report("test");
        Loopers.until("the action event uploaded", () -> !StatsUploadApi.named("action_event").isEmpty());
        JSONObject params = StatsUploadApi.named("action_event").get(0).getJSONObject("params");
        // The page "/shop" and the action "/buy" are joined into "/shop/buy", and "main" does not
        // appear in the value.
        assertEquals("/shop/buy", params.getString("pve_cur"));
        // The extras map arrives as a JSON string inside params, so it is parsed a second time to
        // read "from".
        assertEquals("menu", new JSONObject(params.getString("extras")).getString("from"));
    }

    @Test
    public void gameClientGivesTheErrorOfARequestWithoutParams() throws Exception {
        StartExample.host();
        // The two requests differ in host, function and method, and neither sets params.
        GameRequest notJson = new GameRequest();
        notJson.setHost(new GameHostApi());
        notJson.setFunction("game_apk_3.apk");
        notJson.setEMethod(EMethod.GET);
        GameRequest noScheme = new GameRequest();
        noScheme.setHost(() -> "127.0.0.1");
        noScheme.setFunction("user_third-user_login");
        noScheme.setEMethod(EMethod.POST);
        // Each request must throw GameException; if execute returns, fail reports the function
        // that was answered.
        for (GameRequest request : new GameRequest[]{notJson, noScheme}) {
            try {
                GameClientManager.getInstance(0).execute(request);
                fail(request.getFunction() + " answered");
            } catch (GameException expected) {
            }
        }
    }
}
