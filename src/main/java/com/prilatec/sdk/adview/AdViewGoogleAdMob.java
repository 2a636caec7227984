/*
 * loadAdview configures the Google SDK, destroys the previous banner, builds a new AdView from the
 * entry's unit id and size, and starts the load. The banner enters the layout only in onAdLoaded,
 * after which success is reported and the label added. Failures and clicks go through the layout's
 * loadFailed and loadClicked. The owner forwards its pause and destroy to onPause and onDestroy.
 */
package com.prilatec.sdk.adview;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads a Google AdMob banner into BaseAdView and reports its load, click and failure.
 */
public class AdViewGoogleAdMob {
    /**
     * Log tag and label network; the public constructor uses the AdMob id, and subclasses pass
     * their own.
     */
    private final String NETWORK;

    public AdViewGoogleAdMob() {
        this("ce56da00-1a18-11e9-9ed2-02c31b446301");
    }

    protected AdViewGoogleAdMob(String network) {
        NETWORK = network;
    }

    /**
     * Overridden by AdViewGoogleAdManager; loadAdview builds one request per load.
     */
    protected AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Overwritten by each load; the listener reads these fields, not the call's arguments.
     */
    private BaseAdView mAdView;
    private AdView mGoogleView;
    private AdEntry adEntry;
    private ARPMEntry mLabelInfo;

    public void loadAdview(BaseAdView adView, AdEntry entry, ARPMEntry labelInfo) {
        mAdView = adView;
        adEntry = entry;
        mLabelInfo = labelInfo;

        try {
            GoogleRequest.configure(adView.getContext(), adView.adOpt);
            // Only one Google view stays alive per instance.
            onDestroy();
            mGoogleView = new AdView(adView.getCurrentContext());
            mGoogleView.setAdUnitId(entry.getAdcode());
            mGoogleView.setAdSize(adSize(entry));
            mGoogleView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.write_Log(NETWORK, "onAdLoaded");
                    // Clears the layout first, so the new banner replaces what was shown instead
                    // of stacking on it.
                    mAdView.removeAllViews();
                    mAdView.addView(mAdView.setPlaceCenter(mGoogleView, adEntry));
                    mAdView.loadSuccess(adEntry);
                    // Added after the banner, so the label sits above it in the layout.
                    mAdView.mArpmLabel.labelInBanner(mLabelInfo, mAdView, NETWORK);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    LogUtil.write_Log(NETWORK, "onAdFailedToLoad : " + loadAdError.getCode());
                    /* 3: no fill */
                    mAdView.loadFailed(3 == loadAdError.getCode() ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAdClicked() {
                    LogUtil.write_Log(NETWORK, "onAdClicked");
                    mAdView.loadClicked(adEntry);
                }
            });
            mGoogleView.loadAd(newRequest());
        } catch (Exception e) {
            // Any exception while setting up is reported as TYPE_FAIL.
            LogUtil.write_Log(NETWORK, "Exception loadAdview : " + e.getMessage());
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /** The entry's "320x100" or "300x250" size, else the 320x50 banner. */
    private static AdSize adSize(AdEntry entry) {
        // Sizes compare as "WxH" strings; a 728x90 entry, for one, falls back to BANNER.
        String size = entry.getWidth() + "x" + entry.getHeight();
        if (AdEntry.BANNER_320x100.equals(size)) return AdSize.LARGE_BANNER;
        if (AdEntry.BANNER_300x250.equals(size)) return AdSize.MEDIUM_RECTANGLE;
        return AdSize.BANNER;
    }

    public void onPause() {
        if (mGoogleView != null) mGoogleView.pause();
    }

    public void onDestroy() {
        if (mGoogleView != null) {
            mGoogleView.destroy();
            // Nulled so that onPause and a second onDestroy do nothing.
            mGoogleView = null;
        }
    }
}
