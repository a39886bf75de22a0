package com.talnero.analytics;

import com.talnero.common.assertions.Logger;
import com.talnero.net.http.HttpClient;
import com.talnero.net.http.HttpResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Sends the event engine's batches to the stats server. */
public class AnalyticsEventHandler {

    /** True when the server took the batch. */
    public boolean upload(String url, JSONObject batch) {
        try {
            HttpResponse response = HttpClient.post(url, batch.toString().getBytes(StandardCharsets.UTF_8), 15000, 15000);
            return response.getStatusCode() == 200;
        } catch (IOException e) {
            Logger.debug("AnalyticsEventHandler", "#upload failed: " + e);
            return false;
        }
    }
}
