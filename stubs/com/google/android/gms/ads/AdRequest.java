/* Stand-in for the Google Mobile Ads SDK: an ad request, built with optional network extras. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
