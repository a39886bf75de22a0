/*
 * Wraps OkHttp for blocking calls on the calling thread. get and post each fill a Request.Builder
 * and pass it to execute. execute adds the headers and the tag, derives a client with the caller's
 * timeouts from one shared base client, runs the call and reads the whole body into an
 * HttpResponse. The shorter overloads pass null for the tag and the headers.
 */
package com.talnero.net.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking GET and POST calls. Timeouts are in milliseconds; a failed call throws IOException,
 * a timed-out one SocketTimeoutException. Any status code is returned as a response. The tag, where
 * given, is set on the request.
 */
public final class HttpClient {
    private static final String DEFAULT_CONTENT_TYPE = "application/json; charset=utf-8";
    /**
     * Clients derived through newBuilder share this base client's connection pool and dispatcher,
     * so per-call timeouts don't cost new pools.
     */
    private static final OkHttpClient baseClient = new OkHttpClient();

    public static HttpResponse get(String url, Map<String, String> headers, Map<String, String> query,
                                   int connectTimeout, int readTimeout) throws IOException {
        return get(null, url, headers, query, connectTimeout, readTimeout);
    }

    public static HttpResponse get(String tag, String url, Map<String, String> headers, Map<String, String> query,
                                   int connectTimeout, int readTimeout) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // HttpUrl.parse gives null for anything that is not an http or https URL, such as a
            // URL with no scheme, so a bad url fails with the same exception type as a network
            // error.
            throw new IOException("Invalid url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // Names and values are encoded and appended after any query the url already has,
                // so a key present in both is sent twice.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        return execute(tag, builder, headers, connectTimeout, readTimeout);
    }

    public static HttpResponse post(String url, byte[] body, int connectTimeout, int readTimeout) throws IOException {
        return post(null, url, null, body, connectTimeout, readTimeout);
    }

    public static HttpResponse post(String url, Map<String, String> headers, byte[] body,
                                    int connectTimeout, int readTimeout) throws IOException {
        return post(null, url, headers, body, connectTimeout, readTimeout);
    }

    /**
     * The body goes with the Content-Type header when headers hold one, else as JSON.
     */
    public static HttpResponse post(String tag, String url, Map<String, String> headers, byte[] body,
                                    int connectTimeout, int readTimeout) throws IOException {
        String contentType = DEFAULT_CONTENT_TYPE;
        // The key lookup is case-sensitive, so only the exact spelling "Content-Type" changes the
        // media type.
        if (headers != null && headers.containsKey("Content-Type")) {
            contentType = headers.get("Content-Type");
        }
        // A malformed content type parses to null, and the body is then created with no media
        // type.
        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), body);
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        return execute(tag, builder, headers, connectTimeout, readTimeout);
    }

    private static HttpResponse execute(String tag, Request.Builder builder, Map<String, String> headers,
                                        int connectTimeout, int readTimeout) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value under the same name, so each map key yields
                // one header line.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        // The write timeout reuses readTimeout. In OkHttp a value of 0 means no limit, and 5000
        // means five seconds.
        OkHttpClient client = baseClient.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the response after the body has been read into memory, which
        // releases the connection.
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            // Statuses that are not 2xx return here just as successes do, so callers must check
            // getStatusCode.
            return new HttpResponse(response.code(), text);
        }
    }
}
