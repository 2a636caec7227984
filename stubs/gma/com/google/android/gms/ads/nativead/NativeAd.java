// Stand-in for Google Mobile Ads (play-services-ads): a native ad's assets.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String adUnitId;
    final AdListener adListener;
    private boolean destroyed = false;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * In this stub the assets are fixed text and a plain colour built from the ad unit id, unlike
     * the SDK, where they come with the served ad.
     */
    public String getHeadline() {
        return destroyed ? null : "Ad " + adUnitId;
    }

    public String getBody() {
        return destroyed ? null : "description";
    }

    public String getCallToAction() {
        return destroyed ? null : "Open";
    }

    public Image getIcon() {
        return destroyed ? null : new Image(new ColorDrawable(0xFF3F51B5));
    }

    public void destroy() {
        destroyed = true;
    }
}
