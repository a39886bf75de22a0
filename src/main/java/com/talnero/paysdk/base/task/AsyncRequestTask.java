package com.talnero.paysdk.base.task;

import android.content.Context;

import com.talnero.common.utils.TaskRunner;
import com.talnero.paysdk.rest.RestClient;
import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.rest.model.RestRequest;

/**
 * Runs a RestRequest on a worker and hands its outcome to the main thread: an exception or a
 * business error to handleError, a "0000" response to onSuccess. A cancelled task reports
 * nothing.
 */
public abstract class AsyncRequestTask extends TaskRunner.Task {
    private final Context context;
    private final RestRequest request;
    private BizResponse response;
    private volatile boolean cancelled = false;

    public AsyncRequestTask(Context context, RestRequest request) {
        this.context = context;
        this.request = request;
    }

    protected abstract void onSuccess(Context context, BizResponse resp);

    protected abstract boolean handleError(Exception exception, Context context, BizResponse response);

    /**
     * The request already sent runs to its end; only the report is dropped.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }

    @Override
    public void execute() throws Exception {
        response = request.parseSafely(new RestClient().request(request).getJson());
    }

    @Override
    public void callback(Exception e) {
        if (cancelled) {
            return;
        }
        if (e != null) {
            handleError(e, context, null);
        } else if (!response.isSuccess()) {
            handleError(null, context, response);
        } else {
            onSuccess(context, response);
        }
    }
}
