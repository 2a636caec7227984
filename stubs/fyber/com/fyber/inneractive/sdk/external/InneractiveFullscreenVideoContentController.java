// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): the video part of a full-screen ad.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;
    private boolean overlayOutside = true;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }

    /**
     * This stub stores the value but never reads it, so it changes nothing here. In the SDK it
     * decides where the video's control overlay is drawn.
     */
    public void setOverlayOutside(boolean overlayOutside) {
        this.overlayOutside = overlayOutside;
    }
}
