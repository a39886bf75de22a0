package com.talnero.paysdk.rest.model;

import org.json.JSONObject;

/**
 * The JSON body of one pay request.
 */
public class HttpResult {
    private JSONObject json;

    public HttpResult(int statusCode) {
    }

    public void parse(JSONObject jsonObject) {
        json = jsonObject;
    }

    public JSONObject getJson() {
        return json;
    }
}
