// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): a native ad view. h(type, count) requests its ad and shows it.
package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaulyCustomAd extends FrameLayout {
    private CaulyAdInfo info;
    private n listener;

    public CaulyCustomAd(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo info) {
        this.info = info;
    }

    public void setCustomAdListener(n listener) {
        this.listener = listener;
    }

    public void h(int type, int count) {
        CaulyAdInfo requested = info;
        CaulyAdInfo.post(() -> {
            if (requested == null || !requested.fills()) {
                if (listener != null) listener.b(CaulyAdInfo.ERROR_NO_AD, "No filled AD");
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("Cauly native ad " + requested.appCode);
            addView(creative);
            q_2.b().add(this);
            if (listener != null) listener.a();
        });
    }
}
