// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): placement video events.
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoComplete(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);
}
