/*
 * Sends gateway requests over HTTP and turns each JSON reply into a GameResponse. handleExecute
 * picks doGet or doPost by request method; both build the URL from the host and function name,
 * reject any HTTP status other than 200, then read "code", "timestamp" and "msg" from the body.
 * Errors map to GameException codes: -1002 for JSON failures, -1000 for I/O failures once retries
 * run out, -1005 for unsupported methods and anything unexpected. The retry counter lives on the
 * GameRequest, so each I/O failure bumps it, waits briefly and calls the same method again.
 */
package com.talnero.common.netcore;

import android.text.TextUtils;

import com.talnero.auth.AuthManager;
import com.talnero.common.assertions.Logger;
import com.talnero.common.httpInterface.ParamsHelper;
import com.talnero.common.format.StringFormatter;
import com.talnero.net.http.HttpClient;
import com.talnero.net.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMobileClient implements IGameHttpClient {
    /**
     * 连接超时时长（默认15秒）
     */
    public static final int CONNECT_TIMEOUT = 15 * 1000;

    /**
     * 读取超时时长（默认15秒）
     */
    public static final int READ_TIMEOUT = 15 * 1000;

    private static final String TAG = "GameMobileClient";

    public static final long CONNECT_RECRYCNT_TIMEOUT = 10 * 1000;

    /**
     * I/O failures are retried until the request's retry counter exceeds this value, then reported
     * as -1000.
     */
    private static final int RETRYCNT = 3;

    /**
     * Replaces every underscore with a slash, e.g. "user_get_info" becomes "user/get/info"; a null
     * name throws inside the callers' try blocks and surfaces as -1005.
     */
    private static String convertFunction(String function) {
        return function.replace("_", "/");
    }

    /**
     * Only GET and POST reach the network; any other method fails at once with code -1005.
     */
    @Override
    public GameResponse handleExecute(GameRequest request) throws GameException {
        if (request.getEMethod() == EMethod.GET) {
            return doGet(request.getHost().getHost(), request);
        } else if (request.getEMethod() == EMethod.POST) {
            return doPost(request.getHost().getHost(), request);
        } else {
            throw new GameException(-1005, "unsupport request method!");
        }
    }

    /**
     * Sends no headers at all, so unlike doPost no bearer token or content type goes out; the
     * request params are handed to HttpClient.get unchanged.
     */
    private GameResponse doGet(String host, GameRequest request) throws GameException {
        try {
            JSONObject responseJson = null;

            // 构造URL
            String url = StringFormatter.format("%s/%s", host, convertFunction(request.getFunction()));

            Map<String, String> headers = new HashMap<>();

            Map<String, String> getParams = request.getParams();
            Logger.verbose(TAG, "GET request " + request.getFunction() + ", " + url + "， params:" + (getParams == null ? null : getParams.toString()));

            HttpResponse response = HttpClient.get("api", url, headers, getParams, CONNECT_TIMEOUT, READ_TIMEOUT);

            int statusCode = response.getStatusCode();
            if (statusCode != 200) {
                throw new GameException.GameHttpException(statusCode,
                        StringFormatter.format("Http status code: %d", statusCode));
            }

            String result = response.getBody();
            Logger.verbose(TAG, "GET response " + request.getFunction() + ", " + result);

            // A body that is not a JSON object throws JSONException here, reported as -1002.
            responseJson = new JSONObject(result);

            // The response keeps -1006 when the body has no "code" field; a "code" value that
            // cannot be read as an int throws JSONException instead.
            int resultCode = -1006;
            if (responseJson.has("code")) {
                resultCode = responseJson.getInt("code");
            }

            String errorMsg = null;

            // optLong gives 0 when "timestamp" is missing or not numeric.
            long timestamp = responseJson.optLong("timestamp");

            GameResponse resp = new GameResponse(statusCode, resultCode);
            resp.setTimestamp(timestamp);

            // Only a body code of 200 is success, and then the whole raw body is stored as result
            // data; e.g. {"code":401,"msg":"expired"} yields code 401 with message "expired", and
            // without "msg" the message stays null.
            if (resultCode == 200) {
                resp.setResultData(result);
            } else {
                if (responseJson.has("msg")) {
                    errorMsg = responseJson.getString("msg");
                }
                resp.setErrorMsg(errorMsg);
            }

            return resp;
        } catch (JSONException e) {
            Logger.warn(TAG, "gateway *%s* error : params or result *build* error; params : %s ; detail : %s",
                    request.getFunction(), String.valueOf(request.getParams()), e);
            throw new GameException(-1002, e);
        } catch (IOException e) {
            // The counter is checked before it is raised, so the failure that finds it already
            // above 3 is the one reported as -1000.
            if (request.getEofRetryCount() > RETRYCNT) {
                throw new GameException(-1000, e);
            }

            Logger.debug(TAG, "EOFException and retry post!");
            try {
                // The wait grows with the counter: count*2-1 milliseconds, e.g. 3 ms when the
                // count is 2.
                Thread.sleep(request.getEofRetryCount() * 2 - 1);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                throw new GameException(-1000, e);
            } finally {
                // Raised in finally so an interrupted sleep still counts the attempt.
                request.setEofRetryCount(request.getEofRetryCount() + 1);
            }

            // Recurses with the same request; nothing here resets the counter, so a request object
            // used again keeps the count it reached.
            return doGet(host, request);

        } catch (GameException e) {
            // An HTTP status other than 200 keeps its code.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a runtime exception from HttpClient or a null response,
            // is logged and wrapped as -1005.
            Logger.warn(TAG, "gateway *%s* unknown error : params or result *build* error; params : %s ; detail : %s",
                    request.getFunction(), String.valueOf(request.getParams()), e);
            throw new GameException(-1005, e);
        }
    }

    /**
     * Differs from doGet only in the request it builds: params are serialized by ParamsHelper into
     * a body string and sent with JSON content type, UTF-8 charset and, when AuthManager returns a
     * non-empty token, a Bearer authorization header.
     */
    private GameResponse doPost(String host, GameRequest request) throws GameException {
        try {
            JSONObject responseJson = null;

            String url = StringFormatter.format("%s/%s", host, convertFunction(request.getFunction()));

            String paramsBodyMap = ParamsHelper.getBodyMaps(request.getParams());

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept-Charset", "UTF-8");

            if (!TextUtils.isEmpty(AuthManager.getToken())) {
                headers.put("Authorization", "Bearer " + AuthManager.getToken());
            }

            // getBytes() without a charset encodes with the platform default charset.
            HttpResponse response = HttpClient.post("api", url, headers, paramsBodyMap.getBytes(), CONNECT_TIMEOUT, READ_TIMEOUT);
            int statusCode = response.getStatusCode();
            if (statusCode != 200) {
                throw new GameException.GameHttpException(statusCode,
                        StringFormatter.format("Http status code: %d", statusCode));
            }

            String result = response.getBody();
            Logger.verbose(TAG, "POST response " + request.getFunction() + ", " + result);
            responseJson = new JSONObject(result);

            int resultCode = -1006;
            if (responseJson.has("code")) {
                resultCode = responseJson.getInt("code");
            }
            String errorMsg = null;

            long timestamp = responseJson.optLong("timestamp");
            GameResponse resp = new GameResponse(statusCode, resultCode);
            resp.setTimestamp(timestamp);

            if (resultCode == 200) {
                resp.setResultData(result);
            } else {
                if (responseJson.has("msg")) {
                    errorMsg = responseJson.getString("msg");
                }
                resp.setErrorMsg(errorMsg);
            }
            return resp;
        } catch (JSONException e) {
            e.printStackTrace();

            Logger.warn(TAG, "gateway *%s* error : params or result *build* error; params : %s ; detail : %s",
                    request.getFunction(), String.valueOf(request.getParams()), e);
            throw new GameException(-1002, e);
        } catch (IOException e) {
            if (request.getEofRetryCount() > RETRYCNT) {
                throw new GameException(-1000, e);
            }

            Logger.debug(TAG, "EOFException and retry post!");
            try {
                Thread.sleep(request.getEofRetryCount() * 2 - 1);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                throw new GameException(-1000, e);
            } finally {
                request.setEofRetryCount(request.getEofRetryCount() + 1);
            }

            return doPost(host, request);

        } catch (GameException e) {
            // Rethrown as is so the catch-all below does not rewrap it as -1005.
            throw e;
        } catch (Exception e) {
            Logger.warn(TAG, "gateway *%s* unknown error : params or result *build* error; params : %s ; detail : %s",
                    request.getFunction(), String.valueOf(request.getParams()), e);
            throw new GameException(-1005, e);
        }
    }

}
