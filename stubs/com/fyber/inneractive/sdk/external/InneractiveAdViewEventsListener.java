/* Stand-in for the Fyber Marketplace SDK: an ad view's events listener. */
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {

    void onAdClicked(InneractiveAdSpot spot);

    void onAdCollapsed(InneractiveAdSpot spot);

    void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error);

    void onAdExpanded(InneractiveAdSpot spot);

    void onAdImpression(InneractiveAdSpot spot);

    void onAdResized(InneractiveAdSpot spot);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);

    void onAdWillOpenExternalApp(InneractiveAdSpot spot);
}
