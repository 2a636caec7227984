/*
 * Loads one Google native ad through an AdLoader built on each call and binds it to views the
 * caller owns. On load it destroys the previous ad and moves the app's detail view into the
 * container's NativeAdView. It then fills the title, body, call to action and icon, registers
 * those views with the NativeAdView, puts the NativeAdView into the container and reports success.
 * Failures, whether from the loader or from an exception while building it, go to loadFailed;
 * clicks go to onClicked with this network's id.
 */
package com.prilatec.sdk.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads a Google native ad and fills the app's detail layout (title, body, icon, main image,
 * call to action) inside the container's NativeAdView; reports load, click and failure.
 */
public class NativeGoogleAdmob {
    /**
     * The network id passed to onClicked and to the log. The constructor sets it, and the
     * no-argument constructor uses the id ADS maps to AdMob.
     */
    private final String NETWORK;

    public NativeGoogleAdmob() {
        this("ce56da00-1a18-11e9-9ed2-02c31b446301");
    }

    protected NativeGoogleAdmob(String network) {
        NETWORK = network;
    }

    protected AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }

    private BaseNativeAd mNativeAd;
    /**
     * The ad currently held, kept so nativeOnDestroy can release it when a newer ad arrives or the
     * caller tears down.
     */
    private NativeAd mGoogleNativeAd;

    public void loadNativeAd(BaseNativeAd nativeAd, AdEntry entry, ImageView iconView, ImageView mainView, Button ctaView, ARPMEntry labelInfo, AdOption adOpt) {
        mNativeAd = nativeAd;
        try {
            GoogleRequest.configure(nativeAd.getContext(), adOpt);
            AdLoader loader = new AdLoader.Builder(nativeAd.getCurrentActivity(), entry.getAdcode())
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            LogUtil.write_Log(NETWORK, "onNativeAdLoaded");
                            // Releases the previous ad before the reference is replaced, so at
                            // most one loaded ad is held.
                            nativeOnDestroy();
                            mGoogleNativeAd = ad;
                            NativeAdView adView = mNativeAd.getNativeAdContainer().getAdmobLayout();
                            View detail = mNativeAd.getNativeAdInnerContainer();
                            // A view can have only one parent, and addView throws if it already
                            // has one. The detail view is therefore detached from wherever it
                            // sits, including this NativeAdView on a later load.
                            if (detail.getParent() != null) ((ViewGroup) detail.getParent()).removeView(detail);
                            adView.removeAllViews();
                            adView.addView(detail);

                            mNativeAd.getTitleText().setText(ad.getHeadline());
                            mNativeAd.getBodyText().setText(ad.getBody());
                            ctaView.setText(ad.getCallToAction());
                            if (ad.getIcon() != null) iconView.setImageDrawable(ad.getIcon().getDrawable());
                            adView.setHeadlineView(mNativeAd.getTitleText());
                            adView.setBodyView(mNativeAd.getBodyText());
                            adView.setIconView(iconView);
                            adView.setImageView(mainView);
                            adView.setCallToActionView(ctaView);
                            // setNativeAd comes after the asset views are registered, so the ad is
                            // bound to those views.
                            adView.setNativeAd(ad);

                            // The same single-parent rule applies to the NativeAdView itself
                            // before it goes into the container.
                            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
                            mNativeAd.getNativeAdContainer().addView(adView);
                            mNativeAd.loadSuccess();
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LogUtil.write_Log(NETWORK, "native onAdFailedToLoad : " + loadAdError.getCode());
                            /* 3: no fill */
                            mNativeAd.loadFailed(3 == loadAdError.getCode() ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName());
                        }

                        @Override
                        public void onAdClicked() {
                            mNativeAd.onClicked(NETWORK);
                        }
                    })
                    .build();
            loader.loadAd(newRequest());
        } catch (Exception e) {
            LogUtil.write_Log(NETWORK, "Exception loadNativeAd : " + e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    public void nativeOnDestroy() {
        if (mGoogleNativeAd != null) {
            mGoogleNativeAd.destroy();
            mGoogleNativeAd = null;
        }
    }
}
