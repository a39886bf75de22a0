/*
 * Sends a form-encoded POST with HttpURLConnection and wraps the reply in a UrlResponse, which
 * reads the status and body before the connection is disconnected. Failures while opening or
 * writing the connection propagate as IOException, which postWithRetry uses to decide whether to
 * retry.
 */
package app.cloud;

import com.talnero.common.assertions.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends HTTP POST requests.
 */
public final class HttpUtils {
    /**
     * Same request without extra headers; socketTimeout becomes the read timeout and connTimeout
     * the connect timeout.
     */
    public static UrlResponse post(String urlStr, Map<String, String> postParams, int socketTimeout, int connTimeout) throws IOException {
        return post(urlStr, null, postParams, socketTimeout, connTimeout);
    }

    public static UrlResponse post(String urlStr, Map<String, String> headers, Map<String, String> postParams, int socketTimeout, int connTimeout) throws IOException {
        URL url = null;
        HttpURLConnection connection = null;
        Writer writer = null;
        UrlResponse urlResponse = null;

        Logger.debug("Cloud.HttpUtils", "post url -> " + urlStr);

        url = new URL(urlStr);
        // Opened before the try, so a malformed URL or a failure to open throws without reaching
        // the finally block.
        connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(socketTimeout);

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setInstanceFollowRedirects(true);

            // Set after the default Content-Type, so a caller header with the same name replaces
            // it.
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (postParams != null && postParams.size() > 0) {
                StringBuilder postData = new StringBuilder();
                // getOutputStream starts the connection; nothing is written when postParams is
                // null or empty.
                writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                boolean firstEntry = true;
                // Only the values are written, joined by "&"
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    if (firstEntry) {
                        firstEntry = false;
                    } else {
                        writer.write("&");
                        postData.append("&");
                    }
                    writer.append(entry.getValue());
                    postData.append(entry.getValue());
                }
                writer.flush();
            }
            // Must run before the finally block disconnects, since it reads the status and body
            // from the live connection.
            urlResponse = new UrlResponse(connection);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            connection.disconnect();
        }
        Logger.debug("Cloud.HttpUtils", "response" + urlResponse.getContent());
        return urlResponse;
    }
}
