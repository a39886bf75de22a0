/*
 * Sends a POST over HttpURLConnection and wraps the reply in UrlResponse, which reads the status
 * and body before the connection is closed. The body is only the map's values joined with "&", and
 * keys are never written. The single-entry map from GameUpgradeRequest therefore produces a body
 * that is exactly its JSON text, which matches the application/json content type.
 */
package app.upgrade.request;

import com.talnero.common.assertions.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpUtils {

    public static UrlResponse post(String url, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
        return postWithParams(url, null, params, connectTimeout, readTimeout);
    }

    /**
     * Header entries are applied after the default properties, so a header map can replace
     * Content-Type. IOExceptions from connecting, writing or reading reach the caller after the
     * finally block has run.
     */
    public static UrlResponse postWithParams(String url, Map<String, String> header, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
        Logger.debug("Cloud.HttpUtils", "post url -> " + url);
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        Writer out = null;
        UrlResponse resp = null;
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            // 默认是true
            conn.setInstanceFollowRedirects(true);
            if (null != header && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    conn.setRequestProperty(key, val);
                }
            }

            if (null != params && params.size() > 0) {
                StringBuilder bodyBuff = new StringBuilder();
                // Opening the output stream starts the request, so all request properties must
                // already be set at this point.
                out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                // 循环
                boolean first = true;
                for (Map.Entry<String, String> e : params.entrySet()) {
                    String v = e.getValue();
                    if (first) {
                        first = false;
                    } else {
                        out.write("&");
                        bodyBuff.append("&");
                    }
                    out.append(v);
                    bodyBuff.append(v);
                }
                out.flush();

            }
            // Built before the finally block disconnects, because UrlResponse reads status and
            // body from the live connection.
            resp = new UrlResponse(conn);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            conn.disconnect();
        }
        Logger.debug("Cloud.HttpUtils", "response" + resp.getContent());
        return resp;
    }
}
