/*
 * Stand-in for the float-ball menu server (/game/sdkGameFuncBall): its paths on the StubServer.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FloatBallApi {

    /** The items kept per app id, each a JSON array in the format the SDK's item parser reads. */
    private static final Map<String, String> itemsByAppId = new ConcurrentHashMap<>();

    private FloatBallApi() {
    }

    /** Keeps these items for the app id; a test changes what the server answers with it. */
    public static void setItems(String appId, String items) {
        itemsByAppId.put(appId, items);
    }

    static void register(StubServer server) {
        server.handle("/game/sdkGameFuncBall", FloatBallApi::funcBall);
    }

    /** Answers code 200 with the items kept for the app id the request names. */
    private static void funcBall(HttpExchange exchange) throws IOException {
        try {
            String appId = new JSONObject(StubServer.body(exchange)).optString("appId");
            String items = itemsByAppId.computeIfAbsent(appId, id -> defaultItems().toString());
            JSONObject answer = new JSONObject().put("code", 200).put("data", new JSONArray(items));
            StubServer.sendJson(exchange, answer.toString());
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** One item of each type (ball, share, more, promote, jump, update) with its params. */
    public static JSONArray defaultItems() {
        try {
            JSONArray items = new JSONArray();
            items.put(item("0", "ball", 0, new JSONObject().put("sizeDp", 48).put("hiddenDurationMs", 1000)
                    .put("adsorptionDurationMs", 100).put("transparentDurationMs", 3000).put("isShow", true).toString()));
            items.put(item("1", "share", 1, new JSONObject().put("jumpAction", "").put("jumpUrl", "")
                    .put("promoteTitle", "Share this game").put("promoteContent", "Send it to your friends").toString()));
            items.put(item("2", "more", 2, new JSONObject().put("jumpAction", "")
                    .put("jumpUrl", "partnerapp://gameshare.example/8?portal=atsdk").toString()));
            items.put(item("3", "promote", 3, new JSONArray().put(new JSONObject().put("gameId", "101").put("jumpType", 3)
                    .put("downloadUrl", "https://download.games.example/101.apk")
                    .put("gpUrl", "market://details?id=com.example.promoted")
                    .put("friendLinkUrl", "").put("versionCode", 2).put("packageName", "com.example.promoted")).toString()));
            items.put(item("4", "jump", 4, new JSONObject().put("jumpAction", "android.intent.action.VIEW")
                    .put("jumpUrl", "partnerapp://news.example/1").toString()).put("funcBallTitle", "News"));
            items.put(item("5", "update", 5, ""));
            return items;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A server item: its type, uid and sort, badge limits, and its params as a string. */
    public static JSONObject item(String ballType, String uid, int sort, String params) throws JSONException {
        return new JSONObject().put("ballType", ballType).put("uid", uid).put("sort", sort)
                .put("funcBallTitle", "").put("funcBallDesc", "").put("iconUrl", "")
                .put("viewCount", 1).put("viewInterval", 0).put("params", params);
    }
}
