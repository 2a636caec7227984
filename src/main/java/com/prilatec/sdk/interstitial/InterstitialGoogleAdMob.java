/*
 * Runs one interstitial through Google's load and show calls on behalf of a BaseInterstitial.
 * loadInterstitial stores the caller's objects and starts an asynchronous load. The load callback
 * keeps the ad and either shows it at once or tells BaseInterstitial it is ready, after which Show
 * displays it. The content callback then clears the stored ad and reports the close. All callbacks
 * write through the same fields, so one instance serves one load at a time.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads one Google AdMob interstitial for BaseInterstitial and reports its load, show and close; a
 * loaded ad shows once.
 */
public class InterstitialGoogleAdMob {
    /**
     * The network id written to the log and to nSuccesCode. Subclasses pass their own id; the
     * no-argument constructor uses the id ADS maps to AdMob.
     */
    private final String NETWORK;

    public InterstitialGoogleAdMob() {
        this("ce56da00-1a18-11e9-9ed2-02c31b446301");
    }

    protected InterstitialGoogleAdMob(String network) {
        NETWORK = network;
    }

    /**
     * Subclasses override this to send a different request type through the same load call.
     */
    protected AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }

    private BaseInterstitial mInterstitial;
    private InterstitialAd mInterstitialAd;
    private AdEntry adEntry;
    private AdOption adOpt;
    private ARPMEntry mLabelInfo;

    /**
     * Attached to each loaded ad in onAdLoaded. A failed show also reports a close, so
     * BaseInterstitial sees the same ending either way.
     */
    private final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log(NETWORK, "onAdShowedFullScreenContent");
            mInterstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(NETWORK, "onAdFailedToShowFullScreenContent : " + adError.getMessage());
            mInterstitialAd = null;
            mInterstitial.loadClose();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(NETWORK, "onAdDismissedFullScreenContent");
            mInterstitial.loadClose();
        }
    };

    private final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            LogUtil.write_Log(NETWORK, "onAdLoaded");
            mInterstitialAd = interstitialAd;
            mInterstitialAd.setFullScreenContentCallback(contentCallback);
            // Set before show or loadAd runs, so the id is already in place when BaseInterstitial
            // handles either one.
            mInterstitial.nSuccesCode = NETWORK;

            // In direct mode the ad shows as soon as it has loaded.
            if (adOpt.isDirect()) {
                mInterstitial.show();
            } else {
                mInterstitial.loadAd();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            LogUtil.write_Log(NETWORK, "onAdFailedToLoad : " + loadAdError.getCode());
            mInterstitialAd = null;
            /* 3: no fill */
            if (3 == loadAdError.getCode()) {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }
    };

    public String loadInterstitial(BaseInterstitial interstitial, AdEntry entry, AdOption option, ARPMEntry labelInfo) {
        mInterstitial = interstitial;
        adEntry = entry;
        adOpt = option;
        mLabelInfo = labelInfo;

        try {
            GoogleRequest.configure(interstitial.getContext(), adOpt);
            InterstitialAd.load(interstitial.getCurrentActivity(), entry.getAdcode(), newRequest(), loadCallback);
        } catch (Exception e) {
            LogUtil.write_Log(NETWORK, "Exception loadInterstitial : " + e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        // Returned at once, before either load callback has run; the result arrives later through
        // loadCallback.
        return NETWORK;
    }

    /** Does nothing when no ad is loaded. */
    public void Show() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(mInterstitial.getCurrentActivity());
            mInterstitial.showAd();
            // mLabelInfo is the labelInfo from the most recent loadInterstitial call.
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelInfo, mInterstitial, NETWORK);
        }
    }
}
