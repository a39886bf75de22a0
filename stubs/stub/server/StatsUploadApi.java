/*
 * Stand-in for the stats upload server: /lannerex/upload takes a JSON batch
 * {appId, channel, userId, events: [{id, label, value, time, session, page, params}]} and keeps
 * every event it was sent, in order, each with the number of the upload that brought it.
 */
package stub.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsUploadApi {

    /** The events received so far, each with its batch's appId, channel, userId and number. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private static final AtomicInteger batches = new AtomicInteger();

    private StatsUploadApi() {
    }

    static void register(StubServer server) {
        server.handle("/lannerex/upload", exchange -> {
            try {
                JSONObject batch = new JSONObject(StubServer.body(exchange));
                JSONArray received = batch.getJSONArray("events");
                int number = batches.incrementAndGet();
                for (int i = 0; i < received.length(); i++) {
                    JSONObject event = received.getJSONObject(i);
                    event.put("appId", batch.opt("appId"));
                    event.put("channel", batch.opt("channel"));
                    event.put("userId", batch.opt("userId"));
                    event.put("batch", number);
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
