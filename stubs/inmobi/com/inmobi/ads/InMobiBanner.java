// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): the banner view for a placement id (q() loads, n() destroys); a tap on it is a click.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private boolean destroyed = false;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (listener != null) listener.a(this, new HashMap<>());
        });
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * This stub fills at once with a TextView instead of a served creative, and sends fetched,
     * loaded and displayed back to back.
     */
    public void q() {
        final InMobiAdRequestStatus error = InMobiAdRequestStatus.check(placementId);
        InMobiSdk.post(() -> {
            if (destroyed || listener == null) return;
            if (error != null) {
                listener.c(this, error);
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("InMobi ad " + placementId);
            addView(creative);
            AdMetaInfo info = new AdMetaInfo("creative-" + placementId);
            listener.b(this, info);
            listener.e(this, info);
            listener.i(this);
        });
    }

    public void n() {
        destroyed = true;
        removeAllViews();
    }
}
