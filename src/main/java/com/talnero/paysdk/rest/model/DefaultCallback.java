/*
 * Gives request callbacks default error handling while leaving onSuccess and handleError to
 * subclasses. Timeout and no-network errors show a toast of a string resource, business errors
 * toast the response's display message, and onDealError offers a confirm dialog whose buttons both
 * report back through handleError with ErrorAction.Exit.
 */
package com.talnero.paysdk.rest.model;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.talnero.paysdk.R;
import com.talnero.paysdk.base.dialog.ConfirmDialog;
import com.talnero.paysdk.base.dialog.DialogActions;
import com.talnero.paysdk.utils.ToastUtils;

public abstract class DefaultCallback implements RequestCallback {
    private RestRequest request;

    public void onTimeout(Exception exception, Context context, BizResponse response) {
        if (context != null) {
            ToastUtils.show(context, resolveMessage(context, R.string.sp_common_connect_time_out, "Network connection timeout"));
        }
    }

    public void onNoNetwork(Exception exception, Context context, BizResponse response) {
        if (context != null) {
            ToastUtils.show(context, resolveMessage(context, R.string.sp_common_no_network, "No network, please check your network settings."));
        }
    }

    public void onDealError(Exception exception, final Context context, final BizResponse response) {
        showRetryDialog(exception, context, response, R.string.sp_common_back_request);
    }

    public void onBizError(Exception exception, Context context, BizResponse response) {
        if (context != null) {
            // Expects a non-null response whenever a context is given, since its display message
            // is read directly.
            ToastUtils.show(context, response.getDisplayMsg());
        }
    }

    public void setRequest(RestRequest request) {
        this.request = request;
    }

    private void showRetryDialog(final Exception exception,
                                 final Context context,
                                 final BizResponse response,
                                 int messageResId) {
        FragmentManager fm = null;
        if (context instanceof FragmentActivity) {
            fm = ((FragmentActivity) context).getSupportFragmentManager();
        }

        // Only a FragmentActivity supplies a fragment manager, so any other context, including an
        // application context or null, returns without showing anything and handleError is not
        // called from here.
        if (fm == null || !(context instanceof Activity)) {
            return;
        }
        ConfirmDialog.show((Activity) context, fm, response.getDisplayMsg(), messageResId, new DialogActions.DialogActionListener() {
            @Override
            public void onPositiveClick() {
                // Both button handlers pass the same Exit action, so a subclass's handleError
                // cannot tell which button was pressed.
                handleError(exception, context, response, RequestCallback.ErrorAction.Exit);
            }

            @Override
            public void onNegativeClick() {
                handleError(exception, context, response, RequestCallback.ErrorAction.Exit);
            }
        });
    }

    private String resolveMessage(Context context, int resid, String def) {
        if (context != null) {
            // Falls back to the given text only when there is no context to read the resource
            // from.
            return context.getString(resid);
        }
        return def;
    }
}
