package com.talnero.paysdk.rest.model;

import org.json.JSONObject;

/**
 * The HTTP status and the JSON body of one pay request.
 */
public class HttpResult {
    private final int statusCode;
    private JSONObject json;

    public HttpResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public void parse(JSONObject jsonObject) {
        json = jsonObject;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getJson() {
        return json;
    }
}
