/*
 * Stand-in for the Facebook Audience Network SDK: a load error. The stand-in reports 1001 for a
 * no-fill and 1000 for a network error, the codes the loaders map to their own 1001 and 1000.
 */
package com.facebook.ads;

public class AdError {

    static final int NETWORK_ERROR = 1000;
    static final int NO_FILL = 1001;

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
