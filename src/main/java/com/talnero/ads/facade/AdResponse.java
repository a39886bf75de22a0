/*
 * Public wrapper around the AdResult handed to AdLoadListener.onAdLoaded; it holds the value
 * exactly as given, null included.
 */
package com.talnero.ads.facade;

import ads.core.AdResult;

public class AdResponse {
    public AdResult response;

    public AdResponse(AdResult response) {
        this.response = response;
    }

    public AdResult getResponse() {
        return response;
    }
}
