// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): a banner view (m: ad visibility, p(): render, which plays start, creative id
// and viewed; l(): destroy); a tap on it is a click.
package com.vungle.warren;

import android.widget.FrameLayout;
import android.widget.TextView;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean adVisible = true;
    private boolean destroyed = false;

    VungleBanner(String placementId, PlayAdCallback callback) {
        super(Vungle.appContext);
        this.placementId = placementId;
        this.callback = callback;
        setOnClickListener(v -> callback.onAdClick(placementId));
    }

    public void m(boolean visible) {
        adVisible = visible;
    }

    public void p() {
        TextView creative = new TextView(getContext());
        creative.setText("Vungle ad " + placementId);
        addView(creative);
        Vungle.post(() -> {
            if (destroyed) return;
            callback.onAdStart(placementId);
            callback.creativeId("creative-" + placementId);
            callback.onAdViewed(placementId);
        });
    }

    public void l() {
        destroyed = true;
        removeAllViews();
        callback.onAdEnd(placementId, false, false);
    }
}
