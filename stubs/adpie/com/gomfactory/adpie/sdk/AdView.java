// Stand-in for the AdPie SDK (com.gomfactory.adpie:adpie-sdk): the banner view (J() loads, G() destroys); a tap on it is a click.
package com.gomfactory.adpie.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public interface h {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();
    }

    private h listener;
    private String slotId;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public void setAdListener(h listener) {
        this.listener = listener;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void J() {
        final int error = AdPieSDK.check(slotId);
        AdPieSDK.post(() -> {
            if (destroyed || listener == null) return;
            if (error != 0) {
                listener.onAdFailedToLoad(error);
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("AdPie ad " + slotId);
            addView(creative);
            listener.onAdLoaded();
        });
    }

    public void G() {
        destroyed = true;
        removeAllViews();
    }
}
