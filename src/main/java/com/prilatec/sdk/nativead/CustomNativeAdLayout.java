/*
 * A FrameLayout that owns one NativeAdView for its whole life and hands it out through
 * getAdmobLayout.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The container BaseNativeAd shows its ad in. Google ads are shown through the NativeAdView it
 * holds; other networks add their views to the container itself.
 */
public class CustomNativeAdLayout extends FrameLayout {
    /**
     * Not attached here; NativeGoogleAdmob adds it to this container once an ad loads.
     */
    private final NativeAdView admobLayout;

    public CustomNativeAdLayout(Context context) {
        super(context);
        admobLayout = new NativeAdView(context);
    }

    public NativeAdView getAdmobLayout() {
        return admobLayout;
    }
}
