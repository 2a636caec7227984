// Stand-in for Google Mobile Ads (play-services-ads): the view that holds a native ad's asset views; a tap on the call to action is a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View imageView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View v) { headlineView = v; }
    public View getHeadlineView() { return headlineView; }
    public void setBodyView(View v) { bodyView = v; }
    public View getBodyView() { return bodyView; }
    public void setIconView(View v) { iconView = v; }
    public View getIconView() { return iconView; }
    public void setImageView(View v) { imageView = v; }
    public View getImageView() { return imageView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public View getCallToActionView() { return callToActionView; }

    /**
     * In this stub only the call-to-action view reports clicks. The SDK also counts taps on the
     * other registered asset views as clicks.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> {
                if (nativeAd != null && nativeAd.adListener != null) {
                    nativeAd.adListener.onAdClicked();
                    nativeAd.adListener.onAdOpened();
                }
            });
        }
    }

    public void destroy() {
        nativeAd = null;
        removeAllViews();
    }
}
