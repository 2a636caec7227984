// Stand-in for the Kakao AdFit SDK (com.kakao.adfit:ads-base): the banner view. A client id fills (error 302 = no ad for an empty one); the
// answer comes on the main thread; a tap on the view is a click.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {
    public static final int ERROR_NO_AD = 302;
    private String clientId;
    private AdListener listener;
    private boolean destroyed = false;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fills on the next main-loop turn for any non-empty client id, with no network request, where
     * the real AdFit view fetches its ad from the AdFit server.
     */
    public void loadAd() {
        final String id = clientId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (id == null || id.isEmpty()) {
                listener.onAdFailed(ERROR_NO_AD);
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("AdFit ad " + id);
            addView(creative);
            listener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
