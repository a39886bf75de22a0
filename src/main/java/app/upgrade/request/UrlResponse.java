/*
 * Takes a snapshot of an HTTP reply (status code, message and body text) from an open connection
 * so that it stays usable after disconnect. IOExceptions from reading the status propagate out of
 * the constructor.
 */
package app.upgrade.request;

import com.talnero.net.NetworkInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlResponse {
    public String content;
    public int statusCode;
    public String statusMessage;

    public UrlResponse(HttpURLConnection conn) throws IOException {
        // 如果其中一个抛出异常，另外一个也抛出，IOException接着抛，不进行处理
        conn.getHeaderFields();
        this.statusCode = conn.getResponseCode();
        this.statusMessage = conn.getResponseMessage();
        InputStream in = null;
        try {
            // For error statuses getInputStream throws, so the body comes from the error stream
            // instead. content stays null when neither stream is available.
            try {
                in = conn.getInputStream();
            } catch (IOException ignore) {
                in = conn.getErrorStream();
            }
            if (null != in) {
                this.content = NetworkInfoUtils.readString(in, true);
            }
        } finally {
            NetworkInfoUtils.close(in);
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
        return "UrlResponse [statusCode=" + statusCode + ", statusMessage="
                + statusMessage
                + ",content="+this.content
                +"]";
    }
}
