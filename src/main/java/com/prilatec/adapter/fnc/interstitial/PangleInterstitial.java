/*
 * Loads and shows one full-screen video ad through the Pangle TTAdSdk for a BaseInterstitial.
 * loadInterstitial takes the app id from the entry's ad code and the slot code id from its pub id,
 * sets the GDPR flag from stored consent, and starts SDK init. Only the init success callback goes
 * on to loadFullScreenVideo, which requests the ad and, once it loads, keeps it in
 * fullScreenVideoAd with an interaction listener attached. show displays that stored ad, so it has
 * no effect until a load has succeeded. Results reach the BaseInterstitial as loadAd, loadFailed
 * and loadClose.
 */
package com.prilatec.adapter.fnc.interstitial;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class PangleInterstitial {
    private BaseInterstitial interstitial;
    /**
     * Null until onFullScreenVideoAdLoad stores the loaded ad; show checks it to decide whether
     * there is anything to display.
     */
    private TTFullScreenVideoAd    fullScreenVideoAd = null;
    private AdEntry adEntry = null;
    private AdOption adOption = null;
    private ARPMEntry arpmEntry;
    /**
     * Both ids are copied from the entry in loadInterstitial, and codeId must be set before
     * loadFullScreenVideo builds the slot from it.
     */
    private String appId   = null; // pangle appId
    private String codeId = null;

    /**
     * Called only from the init success callback, so it relies on loadInterstitial having already
     * set interstitial and codeId.
     */
    private void loadFullScreenVideo(){
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(interstitial.getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot,
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onError : " + codeId);
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "errorMsg : " + message);
                        // Error code 20001 is reported as no fill; any other code is reported as a
                        // general failure.
                        if(code == 20001)
                        	interstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                        else
                        	interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onFullScreenVideoAdLoad.");
                        fullScreenVideoAd = ad;

                        // The interaction listener is attached before loadAd is called, so close
                        // events are already wired by the time the caller can show the ad.
                        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdShow.");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdVideoBarClick.");
                            }

                            @Override
                            public void onAdClose() {
                                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdClose.");

                                interstitial.loadClose();
                            }

                            @Override
                            public void onVideoComplete() {
                                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoComplete.");
                            }

                            @Override
                            public void onSkippedVideo() {
                                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onSkippedVideo.");
                            }
                        });
                        interstitial.nSuccesCode = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";

                        interstitial.loadAd(); // 미디에이션 로그.
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onFullScreenVideoCached.");
                    }
                });
    }

    public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption option,ARPMEntry arpmEntry) {
        try {
            this.interstitial = interstitial;
            this.adOption = option;
            this.adEntry = adEntry;
            this.arpmEntry = arpmEntry;

            this.appId = adEntry.getAdcode();
            this.codeId = adEntry.getPubid();

            TTAdConfig.Builder builder =  new TTAdConfig.Builder().
                    appId(appId).
                    supportMultiProcess(false);

            Consent consent = new Consent(this.interstitial.getContext());
            // GDPR is set to 0 only when consent info is in use and the status is UNUSE. Every
            // other case, including consent info not being in use, sets 1; for example, consent
            // info in use with any status other than UNUSE gives 1.
            if (consent.isInfoUse()) {
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    builder.setGDPR(0);
                }
                else {
                    builder.setGDPR(1);
                }
            }
            else
                builder.setGDPR(1);

            // Loading waits on init: success chains to loadFullScreenVideo, and failure reports a
            // general failure.
            TTAdSdk.init(this.interstitial.getContext(), builder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String message) {
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Fail : [" + code + "][" + message + "]");
                    // The failure report is posted to the current activity's UI thread instead of
                    // running directly in the init callback, so an activity must be available when
                    // init fails.
                    PangleInterstitial.this.interstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PangleInterstitial.this.interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
                }

                @Override
                public void success() {
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Success : ");
                    loadFullScreenVideo();
                }
            });

        } catch (Exception e) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception loadAdview : " + e.getMessage());
            // An exception while configuring or starting init becomes a general failure, and the
            // constant tag is still returned.
            interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "640ab9f2-d8b8-11eb-8e02-021baddf8c08";
    }

    public void show(){
        // With no loaded ad, show neither displays anything nor records a show event.
        if(fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd(interstitial.getCurrentActivity());
            interstitial.showAd(); // 미디에이션 로그.
            interstitial.mArpmLabel.labelInInterstitial(arpmEntry, interstitial, "640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        }
    }
}
