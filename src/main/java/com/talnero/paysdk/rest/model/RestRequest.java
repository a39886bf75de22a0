/*
 * Describes one API call: subclasses give the path, HTTP method and response parser, while this
 * base fills common device params, timeouts and headers. start runs the call on an
 * AsyncRequestTask and sorts each error: RestException timeouts and no-network go to their
 * callback hooks, business codes go to the retry dialog or the error toast, and every error then
 * reaches the callback's handleError. parseSafely keeps a parser failure from escaping by turning
 * it into an error response.
 */
package com.talnero.paysdk.rest.model;

import android.content.Context;
import android.os.Build;

import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.AppInfo;
import com.talnero.common.utils.TaskRunner;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.config.server.ServerType;
import com.talnero.paysdk.base.task.AsyncRequestTask;
import com.talnero.paysdk.rest.RestException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RestRequest {

    private final int defaultConnectTimeout = 15 * 1000;
    private final int defaultReadTimeout = 15 * 1000;
    private final int defaultRetryCount = 1;

    private int connectTimeout;
    private int readTimeout;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params = new HashMap<String, String>();
    protected DefaultCallback callback;

    private AsyncRequestTask task;

    private int apiVersion = 1;
    private String httpMethod = "GET";

    public abstract String getPath();

    public abstract String getHttpMethod();

    /**
     * Field initializers run before this body, so apiVersion is already 1 when initCommonParams
     * reads it; both timeouts start at 15000 ms.
     */
    public RestRequest() {
        initCommonParams();
        setConnectTimeout(defaultConnectTimeout);
        setReadTimeout(defaultReadTimeout);
    }

    private void initCommonParams() {
        addParam("api_version", "" + apiVersion);
        params.put("os_type", "android");
        params.put("os_version", "" + Build.VERSION.SDK_INT);
        // The device params below share one try, so if an AppInfo call fails the ones not yet
        // added are skipped silently; for example a failing width lookup leaves out all four.
        try {
            int width = AppInfo.getScreenWidth(GlobalStore.getContext());
            int height = AppInfo.getScreenHeight(GlobalStore.getContext());
            params.put("app_version", "" + AppInfo.getAppVersion(GlobalStore.getContext()));
            params.put("sdk_version", "10178");
            params.put("screen_width", width + "");
            params.put("screen_height", height + "");
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller affect this request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    protected abstract BizResponse parseResponse(JSONObject jsonObject) throws Exception;

    /**
     * The base URL comes from the server type, GateWay unless a subclass overrides getServerType,
     * with the path appended directly.
     */
    public String getUrl() {
        return ApiUrlBuilder.getBaseUrl(getServerType()) + getPath();
    }

    public String getRequestUrl() {
        return getUrl();
    }

    protected ServerType getServerType() {
        return ServerType.GateWay;
    }

    protected void dispatchTimeout(Exception exception, final Context context, BizResponse errorResp) {
        if (callback != null) {
            callback.onTimeout(exception, context, errorResp);
        }
    }

    protected void dispatchNoNetwork(Exception exception, final Context context, BizResponse errorResp) {
        if (callback != null) {
            callback.onNoNetwork(exception, context, errorResp);
        }
    }

    protected void dispatchError(Exception exception, final Context context, BizResponse errorResp) {
        if (callback != null) {
            callback.onBizError(exception, context, errorResp);
        }
    }

    protected void dispatchBackRequest(Exception exception, final Context context, BizResponse errorResp) {
        if (callback != null) {
            callback.onDealError(exception, context, errorResp);
        }
    }

    public void addParam(String key, String value) {
        // A null value is stored as an empty string, so the form body gets "key=" and the encoder
        // in RestClient is never handed null for pairs added here.
        if (value == null) {
            params.put(key, "");
        } else {
            params.put(key, value);
        }
    }

    public void setCallback(DefaultCallback callback) {
        if (callback != null) {
            // The callback is linked to this request before being stored; passing null clears the
            // callback, after which every dispatch and result hook is skipped.
            callback.setRequest(this);
        }
        this.callback = callback;
    }

    public BizResponse parseSafely(JSONObject jsonObject) throws Exception {
        try {
            return parseResponse(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            BizResponse response = new BizResponse();
            response.parse(new JSONObject("{\"bizCode\":\"10004\",\"message\":\"The format of data is error.\"}"));
            return response;
        }
    }

    public void start(final Context context) {
        // A new start cancels the task left by the previous start before replacing it, so one
        // request object keeps at most one task reference.
        if (task != null) {
            task.cancel(true);
        }

        task = new AsyncRequestTask(context, this) {
            @Override
            protected void onSuccess(Context context, BizResponse resp) {
                if (callback != null) {
                    callback.onSuccess(context, resp);
                }
            }

            @Override
            protected boolean handleError(final Exception exception,
                                          final Context context, final BizResponse response) {
                RequestCallback.ErrorAction errorAction = RequestCallback.ErrorAction.None;
                // Only codes 10008 and 10007 are dispatched here; other RestException codes, such
                // as an HTTP status, go straight to handleError with None.
                if (exception != null && exception instanceof RestException) {
                    int errCode = ((RestException) exception).code;
                    if (errCode == 10008) {
                        dispatchTimeout(exception, context, response);
                    } else if (errCode == 10007) {
                        dispatchNoNetwork(exception, context, response);
                    }
                } else if (response != null && response.getBizCode() != null) {
                    // Errors that are not a RestException branch on the bizCode: "0011" offers the
                    // retry dialog and marks HasDealErr, anything else toasts the display message.
                    // For example bizCode 0011 calls onDealError, then handleError with
                    // HasDealErr.
                    if (response.getBizCode().equals("0011")) {
                        errorAction = RequestCallback.ErrorAction.HasDealErr;
                        dispatchBackRequest(exception, context, response);
                    } else {
                        dispatchError(exception, context, response);
                    }
                }

                if (callback != null) {
                    return callback.handleError(exception, context, response, errorAction);
                }

                // With no callback, none of the dispatches above did anything and false is
                // returned.
                return false;
            }
        };
        TaskRunner.execute(task);
    }
}
