/*
 * Stand-in for the cloud ad config server (/omc): its paths on the StubServer. It reads the
 * request (URL-safe Base64 of the request's JSON text, as ParamEncoder writes it) and answers
 * with the config document kept beside this file, stubs/stub/server/cloud_config.json.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

final class CloudConfigApi {

    static final String DOCUMENT = "stubs/stub/server/cloud_config.json";

    private CloudConfigApi() {
    }

    static void register(StubServer server) {
        server.handle("/omc", CloudConfigApi::config);
    }

    /**
     * 10000 with the document for a request it can read; 10001 for a body that is not an encoded
     * JSON object, 10002 for one that names no app (app_pkg and app_id).
     */
    private static void config(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        JSONObject request;
        try {
            byte[] text = java.util.Base64.getUrlDecoder().decode(StubServer.body(exchange).trim());
            request = new JSONObject(new String(text, StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubServer.sendJson(exchange, "{\"ret_code\":10001,\"msg\":\"unreadable request\"}");
            return;
        }
        if (request.optString("app_pkg").isEmpty() || request.optString("app_id").isEmpty()) {
            StubServer.sendJson(exchange, "{\"ret_code\":10002,\"msg\":\"no app_pkg or app_id\"}");
            return;
        }
        try {
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(Paths.get(DOCUMENT)), StandardCharsets.UTF_8));
            StubServer.sendJson(exchange, answer.put("ret_code", 10000).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
