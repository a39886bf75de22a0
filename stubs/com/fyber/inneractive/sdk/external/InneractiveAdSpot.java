/* Stand-in for the Fyber Marketplace SDK: an ad spot, which requests an ad for its unit controller. */
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {

    interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    void destroy();

    void addUnitController(InneractiveUnitController controller);

    void setRequestListener(RequestListener listener);

    void requestAd(InneractiveAdRequest request);

    InneractiveUnitController getSelectedUnitController();

    boolean isReady();

    String getLocalUniqueId();
}
