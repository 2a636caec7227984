/*
 * loadAppOpen configures the SDK, starts an asynchronous load and returns the network id at once;
 * the outcome reaches BaseAppOpen through processCallResult. A loaded ad is held until Show()
 * displays it. The shared content callback then tracks isShowingAd and calls loadClose when the ad
 * is dismissed or cannot be shown. Each loaded ad is shown at most once, so another show needs
 * another load.
 */
package com.prilatec.sdk.appopen;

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
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads one AdMob app-open ad for BaseAppOpen, in the orientation its options name, and reports
 * load, show and close; isShowingAd is held while the ad is on screen.
 */
public class AppOpenGoogleAdMob {
    private static final String NETWORK = "ce56da00-1a18-11e9-9ed2-02c31b446301";

    private BaseAppOpen mAppOpen;
    private AppOpenAd mAppOpenAd;
    private AdEntry adEntry;
    private AdOption adOpt;

    /**
     * One callback serves every ad this instance loads; it reads mAppOpen when it fires.
     */
    private final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log(NETWORK, "AppOpen onAdShowedFullScreenContent");
            // Cleared on show, so Show() cannot display the same ad twice.
            mAppOpenAd = null;
            mAppOpen.isShowingAd = true;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(NETWORK, "AppOpen onAdFailedToShowFullScreenContent : " + adError.getMessage());
            mAppOpenAd = null;
            mAppOpen.isShowingAd = false;
            // A failed show ends like a dismissal, so the caller still gets its close.
            mAppOpen.loadClose();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(NETWORK, "AppOpen onAdDismissedFullScreenContent");
            mAppOpen.isShowingAd = false;
            mAppOpen.loadClose();
        }
    };

    public String loadAppOpen(BaseAppOpen appOpen, AdEntry entry, AdOption option, ARPMEntry labelInfo) {
        mAppOpen = appOpen;
        adEntry = entry;
        adOpt = option;

        try {
            GoogleRequest.configure(appOpen.getCurrentActivity(), adOpt);
            // A null option throws here and ends in the catch below as TYPE_FAIL. Any value but
            // BaseAppOpen.ORIENTATION_LANDSCAPE loads a portrait ad.
            int orientation = adOpt.getOrientation() == BaseAppOpen.ORIENTATION_LANDSCAPE
                    ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
            AppOpenAd.load(appOpen.getCurrentActivity(), entry.getAdcode(), new AdRequest.Builder().build(), orientation,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            LogUtil.write_Log(NETWORK, "AppOpen onAdLoaded");
                            mAppOpenAd = ad;
                            // The callback is attached before the ad can be shown, so no show
                            // event is missed.
                            mAppOpenAd.setFullScreenContentCallback(contentCallback);
                            // The winning network id is recorded before the load result is
                            // reported.
                            mAppOpen.nSuccesCode = NETWORK;
                            mAppOpen.processCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adEntry);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LogUtil.write_Log(NETWORK, "AppOpen onAdFailedToLoad : " + loadAdError.getCode());
                            /* 3: no fill */
                            mAppOpen.processCallResult(3 == loadAdError.getCode() ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        }
                    });
        } catch (Exception e) {
            LogUtil.write_Log(NETWORK, "Exception loadAppOpen : " + e.getMessage());
            mAppOpen.processCallResult(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // Returned before the load finishes.
        return NETWORK;
    }

    /** Does nothing when no ad is loaded. */
    public void Show() {
        if (mAppOpenAd != null) {
            mAppOpenAd.show(mAppOpen.getCurrentActivity());
            // Reported right after the show request, before the ad's showed callback fires.
            mAppOpen.showAd();
        }
    }
}
