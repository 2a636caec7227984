/*
 * Loads an interstitial through a third-party SDK and forwards its callbacks to a
 * BaseInterstitial. load stores its arguments, initializes the SDK with the entry's ad code if
 * needed, creates the ad object with the publisher id, and passes it a listener. In that listener,
 * onAdLoaded records the success code and either shows at once or reports loaded, depending on the
 * option's direct flag. onAdFailedToLoad reports no-fill or a general failure, and a() reports
 * close. show expects a prior load; it then reports the ad shown and labels it.
 */
package com.prilatec.adapter.fnc.interstitial;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.gomfactory.adpie.sdk.InterstitialAd;
import com.gomfactory.adpie.sdk.AdPieSDK;

public class AdpieInterstitialAdapter {
    private InterstitialAd interstitialAd;
    private BaseInterstitial baseInterstitial;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption adOption = null;

    public AdpieInterstitialAdapter() {
    }

    public void show() {
        interstitialAd.t();
        baseInterstitial.showAd();

        baseInterstitial.mArpmLabel.labelInInterstitial(arpmEntry, baseInterstitial, "c7923801-a94e-11ea-8e02-021baddf8c08");
    }

    public String load(final BaseInterstitial interstitial, final AdEntry adEntry, AdOption adOption, ARPMEntry arpmEntry) {
        try {
            this.adOption = adOption;
            baseInterstitial = interstitial;
            this.adEntry = adEntry;
            this.arpmEntry = arpmEntry;

            // Initialization runs only while the SDK reports itself uninitialized, and it uses the
            // entry's ad code, whereas the ad object below uses the publisher id instead.
            if (!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(interstitial.getContext(), this.adEntry.getAdcode());
            }

            interstitialAd = new InterstitialAd(interstitial.getContext(), this.adEntry.getPubid());
            interstitialAd.s(new InterstitialAd.d() {
                @Override
                public void onAdLoaded() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdLoaded");
                    baseInterstitial.nSuccesCode = "c7923801-a94e-11ea-8e02-021baddf8c08";

                    // The qualified field is read when the callback fires, not when load runs, so
                    // a later load on this same adapter changes which direct flag applies.
                    if (AdpieInterstitialAdapter.this.adOption.isDirect()) {
                        baseInterstitial.show();
                    } else {
                        baseInterstitial.loadAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdFailedToLoad : " + errorCode);
                    // Error code 100 maps to no-fill; any other code counts as a general failure.
                    if (errorCode == 100)
                        baseInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    else
                        baseInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }

                @Override
                public void onAdClicked() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdClicked");
                }

                @Override
                public void a() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdDismissed");
                    baseInterstitial.loadClose();
                }

                @Override
                public void b() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdShown");
                }
            });
            interstitialAd.q();
        } catch (Exception e) {
            AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "Exception load interstitial : " + e.getMessage());
            baseInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return "c7923801-a94e-11ea-8e02-021baddf8c08";
    }
}
