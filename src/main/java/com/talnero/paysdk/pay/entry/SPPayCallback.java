package com.talnero.paysdk.pay.entry;

/**
 * The game's listener for one payment. code is 10000 on success, 10009 on cancel, otherwise the
 * error code.
 */
public interface SPPayCallback {
    void onResult(int code, String orderId, String message, String extra);
}
