// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the banner view. It requests its ad when attached to a window, shows it and reports it;
// f() pauses and g() resumes the reload.
package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaulyAdView extends FrameLayout {
    private CaulyAdInfo info;
    private m listener;
    private boolean paused = false;

    public CaulyAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo info) {
        this.info = info;
    }

    public void setAdViewListener(m listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CaulyAdInfo requested = info;
        CaulyAdInfo.post(() -> {
            if (requested == null || !requested.fills()) {
                if (listener != null) listener.a(this, CaulyAdInfo.ERROR_NO_AD, "No filled AD");
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("Cauly ad " + requested.appCode);
            addView(creative);
            if (listener != null) listener.b(this);
        });
    }

    public void f() {
        paused = true;
    }

    public void g() {
        paused = false;
    }
}
