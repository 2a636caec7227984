// Stand-in for Google Mobile Ads (play-services-ads): a banner view: loading fills it with a plain creative; a tap on it is a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A missing ad size is reported here through onAdFailedToLoad with ERROR_CODE_INVALID_REQUEST,
     * unlike the SDK, whose loadAd throws an IllegalStateException when the ad size or ad unit id
     * has not been set.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = destroyed ? new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "The view was destroyed.", "com.google.android.gms.ads")
                : adSize == null ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "The ad size must be set before loadAd.", "com.google.android.gms.ads")
                : AdHost.check(adUnitId, request);
        AdHost.post(() -> {
            AdListener l = adListener;
            if (error != null) {
                if (l != null) l.onAdFailedToLoad(error);
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText(adUnitId);
            creative.setGravity(Gravity.CENTER);
            float d = getResources().getDisplayMetrics().density;
            addView(creative, new LayoutParams((int) (adSize.getWidth() * d), (int) (adSize.getHeight() * d)));
            creative.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            });
            if (l != null) {
                l.onAdLoaded();
                if (!paused) l.onAdImpression();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
