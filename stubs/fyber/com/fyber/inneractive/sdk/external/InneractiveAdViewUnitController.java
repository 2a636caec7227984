// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): the banner controller. Binding puts the ad's view into the given layout and
// reports the impression; a tap on the view is a click.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData listener;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup parent) {
        if (spot == null || !spot.isReady()) return;
        TextView view = new TextView(parent.getContext());
        view.setText("Fyber ad");
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(spot);
        });
        parent.addView(view);
        InneractiveAdManager.post(() -> {
            if (listener == null) return;
            listener.onAdImpression(spot);
            listener.onAdImpression(spot, new ImpressionData("banner"));
        });
    }
}
