/* Stand-in for the Fyber Marketplace SDK: a full-screen video's content controller. */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {

    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }

    public void setOverlayOutside(boolean outside) {
    }
}
