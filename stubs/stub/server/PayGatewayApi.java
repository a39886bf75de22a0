/*
 * Stand-in for the pay gateway (trade orders, exception upload): its paths on the StubServer.
 * Orders are numbered and kept, and stay unpaid.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PayGatewayApi {

    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final List<JSONObject> exceptions = new ArrayList<>();
    private static int retriesAsked;

    private PayGatewayApi() {
    }

    static void register(StubServer server) {
        server.handle("/pay/trade/order/create", exchange -> {
            try {
                JSONObject order = new JSONObject(StubServer.body(exchange));
                StubServer.sendJson(exchange, createOrder(order).toString());
            } catch (JSONException e) {
                StubServer.send(exchange, 400, "text/plain", String.valueOf(e));
            }
        });
        server.handle("/pay/trade/exception/upload", exchange -> {
            try {
                JSONObject exception = new JSONObject(StubServer.body(exchange));
                if (exception.optString("merchantId").isEmpty()) {
                    StubServer.sendJson(exchange, answer("2001", "missing merchantId", "").toString());
                    return;
                }
                synchronized (PayGatewayApi.class) {
                    exceptions.add(exception);
                }
                StubServer.sendJson(exchange, answer("0000", "ok", "").toString());
            } catch (JSONException e) {
                StubServer.send(exchange, 400, "text/plain", String.valueOf(e));
            }
        });
    }

    private static synchronized JSONObject createOrder(JSONObject order) throws JSONException {
        if (retriesAsked > 0) {
            retriesAsked--;
            return answer("0011", "busy", "The payment service is busy, please request again.");
        }
        String merchantId = order.optString("merchantId");
        String orderId = order.optString("orderId");
        if (merchantId.isEmpty() || orderId.isEmpty()) {
            return answer("2001", "missing merchantId or orderId", "The order is incomplete.");
        }
        double amount;
        try {
            amount = Double.parseDouble(order.optString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0) || order.optString("currency").isEmpty()) {
            return answer("2002", "bad amount or currency", "The order's amount is invalid.");
        }
        String key = merchantId + "/" + orderId;
        JSONObject kept = orders.get(key);
        if (kept == null) {
            kept = new JSONObject(order.toString());
            kept.put("tradeNo", String.format("T%08d", orders.size() + 1));
            kept.put("status", "UNPAID");
            orders.put(key, kept);
        }
        return answer("0000", "ok", "").put("tradeNo", kept.getString("tradeNo"))
                .put("status", kept.getString("status"));
    }

    private static JSONObject answer(String bizCode, String message, String displayMsg) throws JSONException {
        return new JSONObject().put("bizCode", bizCode).put("message", message).put("displayMsg", displayMsg);
    }

    /** Makes the next trade order answer 0011, asking the client to request again. */
    public static synchronized void askRetry() {
        retriesAsked++;
    }

    /** The kept order of a merchant's order id, or null. */
    public static synchronized JSONObject order(String merchantId, String orderId) {
        return orders.get(merchantId + "/" + orderId);
    }

    /** The exceptions uploaded so far. */
    public static synchronized List<JSONObject> exceptions() {
        return new ArrayList<>(exceptions);
    }
}
