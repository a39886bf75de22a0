/*
 * Sends one RestRequest over HTTP and turns the reply into an HttpResult. execute checks
 * connectivity, logs the request, picks GET or POST from the request's method, and for POST
 * encodes the params as form pairs or as a JSON object depending on Content-Type. It then requires
 * status 200 and a JSON object body before HttpResult parses it. Every failure leaves as a
 * RestException with a numeric code, and request is the public entry that only delegates to
 * execute.
 */
package com.talnero.paysdk.rest;

import com.talnero.common.assertions.Logger;
import com.talnero.common.format.StringFormatter;
import com.talnero.net.http.HttpClient;
import com.talnero.net.http.HttpResponse;
import com.talnero.paysdk.utils.NetworkUtils;
import com.talnero.paysdk.rest.model.HttpResult;
import com.talnero.paysdk.rest.model.RestRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

    /**
     * Runs one HTTP call and maps each failure to a RestException code: 10007 no network, 10010
     * unsupported method, the HTTP status when it is not 200, 10004 JSON, 10008 timeout, 10005
     * other I/O, 10006 anything else.
     */
    private HttpResult execute(RestRequest request) throws Exception {
        // The connectivity check sits outside the try, so a 10007 error is thrown before any
        // logging or call is made.
        if (!NetworkUtils.isConnected()) {
            throw new RestException(10007, "No network, please check your network settings.");
        }

        HttpResult result =  null;
        HttpResponse httpResponse;

        try {
            // write log
            Logger.info("SPRestClient", "Request: url=" + request.getUrl() + " method=" + request.getHttpMethod() + "\n\t\t headers=" + request.getHeaders().toString() + "\n\t\t params=" + request.getParams().toString());
            // The method name is compared ignoring case, so "get" or "Get" also takes this branch,
            // which hands the params map to HttpClient.get instead of building a body.
            if (request.getHttpMethod().equalsIgnoreCase("GET")) {
                httpResponse = HttpClient.get(
                        request.getUrl(),
                        request.getHeaders(),
                        request.getParams(),
                        request.getConnectTimeout(),
                        request.getReadTimeout());
            } else if (request.getHttpMethod().equalsIgnoreCase("POST")) {
                Map<String, String> headers = request.getHeaders();
                // With no Content-Type header the body defaults to JSON; the key lookup is exact,
                // so a header stored under another casing such as content-type is not seen here
                // and JSON is sent.
                String contentType = "application/json";
                if (headers.containsKey("Content-Type")) {
                    contentType = headers.get("Content-Type");
                }
                if (contentType.contains("x-www-form-urlencoded")) {
                    StringBuilder values = new StringBuilder();
                    // Joins the URL-encoded params as key=value pairs separated by "&". For
                    // example, {a=1, b=x&y} gives "a=1&b=x%26y". Pair order follows the map's
                    // iteration order.
                    for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                        if (values.length() != 0) {
                            values.append("&");
                        }
                        values.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                                + URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    httpResponse = HttpClient.post(
                            request.getUrl(),
                            request.getHeaders(),
                            values.toString().getBytes(),
                            request.getConnectTimeout(),
                            request.getReadTimeout());
                } else {
                    // Any other content type sends the params as one flat JSON object of string
                    // values, for example {a=1} becomes {"a":"1"}.
                    JSONObject jsonObject = new JSONObject(request.getParams());
                    httpResponse = HttpClient.post(
                            request.getUrl(),
                            request.getHeaders(),
                            jsonObject.toString().getBytes(),
                            request.getConnectTimeout(),
                            request.getReadTimeout());
                }
            } else {
                // Methods other than GET or POST, such as PUT, end here, and the RestException
                // clause below rethrows this unchanged.
                throw new RestException(10010, "protocol method doesn't support. " + request.getHttpMethod());
            }

            int statusCode = httpResponse.getStatusCode();
            // Only 200 counts as success, so a 201 or 204 is thrown with its own status as the
            // error code.
            if (statusCode != 200) {
                throw new RestException(statusCode, StringFormatter.format("Http status code: %d", statusCode));
            }

            // write log
            String content = httpResponse.getContent();
            Logger.debug("SPRestClient", "Response " + request.getRequestUrl() + " \n\t\t" + content);

            // The body must be a JSON object; an empty body or a top-level array raises
            // JSONException, which maps to 10004.
            JSONObject json = new JSONObject(httpResponse.getContent());
            result = new HttpResult(statusCode);
            result.parse(json);

            return result;

        } catch (JSONException e) {
            Logger.debug("SPRestClient", "url: %s%s* error : params or result *build* error; params : %s ; detail : %s", request.getUrl(), request.getPath(), request.getParams().toString(), e);
            throw new RestException(10004, e);
        } catch (IOException e) {
            Logger.debug("SPRestClient", "url: %s%s* io error : params or result *build* error; params : %s ; detail : %s", request.getUrl(), request.getPath(), request.getParams().toString(), e);
            // A socket timeout is an IOException, so it is singled out before the general 10005
            // mapping.
            if (e instanceof SocketTimeoutException) {
                throw new RestException(10008, "Network connection timeout", e);
            }
            throw new RestException(10005, e);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            Logger.debug("SPRestClient", "url: %s%s* unknown error : params or result *build* error; params : %s ; detail : %s", request.getUrl(), request.getPath(), request.getParams().toString(), e);
            throw new RestException(10006, e);
        }
    }

    public HttpResult request(RestRequest request) throws Exception {
        return execute(request);
    }

}
