/*
 * Stand-in for the upgrade server (/game/sdkGameUpgrade) and the APK it offers: its paths on the StubServer.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the newest version of the game (none newer than 0 until a test offers one), answers an
 * upgrade check with it when it is newer than the versionCode sent, and serves its APK: bytes made
 * from the version, with their MD5 in the answer.
 */
public final class UpgradeApi {

    static final String APK_PATH = "/game/apk/";

    private static StubServer server;
    private static int versionCode;
    private static Integer jumpType;
    private static boolean forced;
    private static volatile CountDownLatch hold;

    private UpgradeApi() {
    }

    static void register(StubServer stubServer) {
        server = stubServer;
        server.handle("/game/sdkGameUpgrade", UpgradeApi::check);
        server.handle(APK_PATH, UpgradeApi::apk);
    }

    /** Keeps versionCode as the newest version; jumpType null leaves it out of the answer. */
    public static synchronized void offer(int newestVersionCode, Integer newJumpType, boolean forcedUpdate) {
        versionCode = newestVersionCode;
        jumpType = newJumpType;
        forced = forcedUpdate;
    }

    /** The APK download stops halfway until release(). */
    public static void hold() {
        hold = new CountDownLatch(1);
    }

    public static void release() {
        CountDownLatch latch = hold;
        hold = null;
        if (latch != null) {
            latch.countDown();
        }
    }

    /** The bytes of the APK of a version: 128 KB, the same for the same version. */
    public static byte[] apkBytes(int version) {
        byte[] bytes = new byte[128 * 1024];
        new Random(version).nextBytes(bytes);
        return bytes;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void check(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(StubServer.body(exchange));
            int current = Integer.parseInt(request.optString("versionCode", "0"));
            JSONObject data = new JSONObject();
            data.put("isUpgrade", versionCode > current ? 1 : 0);
            if (versionCode > current) {
                byte[] apk = apkBytes(versionCode);
                JSONObject info = new JSONObject();
                info.put("versionCode", versionCode);
                info.put("versionName", "1." + versionCode);
                info.put("forcedUpdate", forced ? 1 : 0);
                info.put("apkSize", apk.length);
                info.put("apkMd5", md5(apk));
                if (jumpType != null) {
                    info.put("jumpType", jumpType);
                }
                info.put("gameId", 40);
                info.put("gameName", "Example Game");
                info.put("downloadUrl", server.url(APK_PATH + versionCode + ".apk"));
                data.put("upgradeInfo", info);
            }
            StubServer.sendJson(exchange, new JSONObject().put("code", 200).put("data", data).toString());
        } catch (JSONException | NumberFormatException e) {
            StubServer.sendJson(exchange, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private static void apk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(APK_PATH.length());
        int version;
        try {
            version = Integer.parseInt(name.replace(".apk", ""));
        } catch (NumberFormatException e) {
            StubServer.send(exchange, 404, "text/plain", "no such apk");
            return;
        }
        byte[] apk = apkBytes(version);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk, 0, apk.length / 2);
            out.flush();
            CountDownLatch latch = hold;
            if (latch != null) {
                latch.await(30, TimeUnit.SECONDS);
            }
            out.write(apk, apk.length / 2, apk.length - apk.length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
