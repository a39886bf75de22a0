/* Stand-in for the Fyber Marketplace SDK: what shows a spot's ad (an ad view or a full screen). */
package com.fyber.inneractive.sdk.external;

public class InneractiveUnitController {

    /** Why a shown ad failed (the stand-in's ads never do). */
    public static class AdDisplayError {
    }

    InneractiveAdSpot spot;
    String spotId;
}
