/*
 * Stand-in for the stats upload server: /lannerex/upload takes a JSON batch
 * {appId, channel, userId, events: [{id, label, value, time, session, page, params}]} and keeps
 * every event it was sent, in order.
 */
package stub.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsUploadApi {

    /** The events received so far, each with its batch's appId, channel and userId. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private StatsUploadApi() {
    }

    static void register(StubServer server) {
        server.handle("/lannerex/upload", exchange -> {
            try {
                JSONObject batch = new JSONObject(StubServer.body(exchange));
                JSONArray received = batch.getJSONArray("events");
                for (int i = 0; i < received.length(); i++) {
                    JSONObject event = received.getJSONObject(i);
                    event.put("appId", batch.opt("appId"));
                    event.put("channel", batch.opt("channel"));
                    event.put("userId", batch.opt("userId"));
                    events.add(event);
                }
                StubServer.sendJson(exchange, "{\"code\":200}");
            } catch (JSONException e) {
                StubServer.send(exchange, 400, "text/plain", "bad batch: " + e.getMessage());
            }
        });
    }

    /** The received events with that id. */
    public static List<JSONObject> named(String id) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (JSONObject event : events) {
            if (id.equals(event.optString("id"))) {
                found.add(event);
            }
        }
        return found;
    }
}
