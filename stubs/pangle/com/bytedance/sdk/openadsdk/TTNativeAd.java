// Stand-in for the Pangle SDK (com.pangle.global:ads-sdk): a native ad's assets and its click wiring. Registering the views shows the ad;
// a tap on a click view is a click, on a creative view a creative click.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    protected final String codeId;

    TTNativeAd(String codeId) {
        this.codeId = codeId;
    }

    public String getTitle() {
        return "Pangle " + codeId;
    }

    public String getButtonText() {
        return "Open";
    }

    /** The stand-in serves no image files: the icon is empty. */
    public TTImage getIcon() {
        return new TTImage(null);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (View v : clickViews) {
            if (v != null) v.setOnClickListener(x -> listener.onAdClicked(x, this));
        }
        for (View v : creativeViews) {
            if (v != null) v.setOnClickListener(x -> listener.onAdCreativeClick(x, this));
        }
        TTAdSdk.post(() -> listener.onAdShow(this));
    }
}
