/* Stand-in for the Fyber Marketplace SDK: why a request failed. */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL, CONNECTION_ERROR
}
