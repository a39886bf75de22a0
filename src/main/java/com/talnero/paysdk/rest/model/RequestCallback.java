/*
 * Defines the hooks a request reports to; handleError gets an ErrorAction: None by default,
 * HasDealErr after the retry dialog is offered, Exit after a dialog button.
 */
package com.talnero.paysdk.rest.model;

import android.content.Context;

public interface RequestCallback {
    public enum ErrorAction {
        None,
        HasDealErr,// had dealed error
        Exit// exit
    }

    public void onSuccess(Context context, BizResponse response);

    public boolean handleError(Exception exception,
                               final Context context,
                               final BizResponse response,
                               ErrorAction errorAction);
}
