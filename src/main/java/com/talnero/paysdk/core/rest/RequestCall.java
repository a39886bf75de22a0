package com.talnero.paysdk.core.rest;

import com.talnero.paysdk.rest.RestClient;
import com.talnero.paysdk.rest.model.RestRequest;

import org.json.JSONObject;

/**
 * One pay request run on the calling thread.
 */
public class RequestCall {
    private final RestRequest request;

    private RequestCall(RestRequest request) {
        this.request = request;
    }

    public static RequestCall create(RestRequest request) {
        return new RequestCall(request);
    }

    /**
     * The response's JSON; a failure throws RestClient's RestException.
     */
    public JSONObject execute() throws Exception {
        return new RestClient().request(request).getJson();
    }
}
