/*
 * Captures the status code, status message and body of a finished HttpURLConnection at
 * construction, so the values stay readable after the connection is disconnected.
 */
package app.cloud;

import com.talnero.net.NetworkInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlResponse {
    public String content;

    public int statusCode;

    public String statusMessage;

    public UrlResponse(HttpURLConnection connection) throws IOException {
        // Reading the header fields makes the connection fetch the response before the status is
        // queried.
        connection.getHeaderFields();

        statusCode = connection.getResponseCode();
        statusMessage = connection.getResponseMessage();

        InputStream inputStream = null;
        try {
            // HttpURLConnection throws here for error statuses such as 404.
            try {
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                // On an error response, read the error stream instead
                inputStream = connection.getErrorStream();
            }

            // content stays null when neither stream is available, so getContent can return null.
            if (inputStream != null) {
                content = NetworkInfoUtils.readStreamToString(inputStream, true);
            }
        } finally {
            NetworkInfoUtils.closeQuietly(inputStream);
        }
    }

    public String getContent() {
        return content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "UrlResponse [statusCode=" + statusCode + ", statusMessage=" + statusMessage + ",content=" + content + "]";
    }
}
