// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): a banner view (h(): destroy); a tap on it is a click that leaves the app.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdColonyAdView extends FrameLayout {
    private boolean destroyed = false;

    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener) {
        super(context);
        // The creative is a local TextView naming the zone; nothing is loaded from AdColony.
        TextView creative = new TextView(context);
        creative.setText("AdColony ad " + zoneId);
        addView(creative);
        setOnClickListener(v -> {
            if (destroyed) return;
            listener.g(this);
            listener.i(this);
        });
    }

    public boolean h() {
        destroyed = true;
        removeAllViews();
        return true;
    }
}
