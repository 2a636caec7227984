// Stand-in for Unity Ads (com.unity3d.ads:unity-ads): the banner view for a placement. It loads once the SDK is initialised (an empty
// placement id is NO_FILL); a tap on it is a click.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView banner);

        void onBannerClick(BannerView banner);

        void onBannerFailedToLoad(BannerView banner, BannerErrorInfo error);

        void onBannerLeftApplication(BannerView banner);
    }

    public static class Listener implements IListener {
        @Override
        public void onBannerLoaded(BannerView banner) {
        }

        @Override
        public void onBannerClick(BannerView banner) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView banner, BannerErrorInfo error) {
        }

        @Override
        public void onBannerLeftApplication(BannerView banner) {
        }
    }

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean destroyed = false;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerClick(this);
        });
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public UnityBannerSize getSize() {
        return size;
    }

    public void load() {
        UnityAds.post(() -> {
            if (destroyed || listener == null) return;
            if (!UnityAds.isInitialized()) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("not initialised", BannerErrorCode.NATIVE_ERROR));
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("no fill", BannerErrorCode.NO_FILL));
            } else {
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setText("Unity ad " + placementId);
                addView(creative);
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
