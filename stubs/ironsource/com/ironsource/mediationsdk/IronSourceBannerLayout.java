// Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk): the banner view; a tap on it is a click.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    BannerListener listener;
    boolean destroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerAdClicked();
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a text view naming the placement, where ironSource shows the network's ad creative.
     */
    void fill(String placement) {
        TextView creative = new TextView(getContext());
        creative.setText("ironSource ad " + placement);
        addView(creative);
    }
}
