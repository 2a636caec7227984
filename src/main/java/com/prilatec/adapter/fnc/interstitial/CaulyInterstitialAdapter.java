/*
 * Builds an l from the entry's ad code, sets the consent flag and the child-directed option on it,
 * and hands its result, together with the listener field, to a new o_2. From then on the callbacks
 * report to a BaseInterstitial. In the listener, b records the success code and either shows at
 * once or reports loaded, depending on the direct flag; a reports no-fill, and c reports close.
 * Exceptions while building are logged and reported as a general failure.
 */
package com.prilatec.adapter.fnc.interstitial;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.l;
import com.fsn.cauly.o_2;
import com.fsn.cauly.p_2;

public class CaulyInterstitialAdapter {
    private o_2 caulyAd;
    private BaseInterstitial baseInterstitial;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry;
    private AdOption adOption = null;

    public CaulyInterstitialAdapter() {
    }

    public void show() {


        // Until a load has assigned caulyAd, it is null, so show does nothing and reports nothing
        // to the interstitial.
        if (caulyAd != null) {
            caulyAd.g();
            baseInterstitial.showAd();

            baseInterstitial.mArpmLabel.labelInInterstitial(arpmEntry, baseInterstitial, "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }
    }

    public String load(final BaseInterstitial interstitial, final AdEntry adEntry, AdOption adOption, ARPMEntry arpmEntry) {
        baseInterstitial = interstitial;
        this.adOption = adOption;
        this.adEntry = adEntry;
        this.arpmEntry = arpmEntry;

        try {
            l interstitialAdRequest = new l(adEntry.getAdcode())
                    .a("all")
                    .i("all");

            // Consent is read anew from the context on every load, so a change between loads is
            // picked up by the next request.
            interstitialAdRequest.h(new Consent(baseInterstitial.getContext()).isInfoUse());

            interstitialAdRequest.m(this.adOption.isChildDirected());
            caulyAd = new o_2();
            caulyAd.e(interstitialAdRequest.e());
            caulyAd.f(listener);
            // Sends the request with the current activity. The result comes back only through
            // listener.
            caulyAd.d(interstitial.getCurrentActivity());
        } catch (Exception e) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadInterstitial : " + e.getMessage());
            baseInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";
    }

    /**
     * Created along with the instance, before any load. Its callbacks read baseInterstitial and
     * adOption when they fire, so they follow the latest load on this adapter.
     */
    p_2 listener = new p_2() {
        @Override
        public void a(o_2 interstitialAd, int errorCode, String errorMsg) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onFailedToReceiveInterstitialAd");
            // Every failure here counts as no-fill, whatever errorCode is, unlike exceptions in
            // load, which count as a general failure.
            baseInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
        }

        @Override
        public void b(o_2 interstitialAd) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onReceiveInterstitialAd");
            baseInterstitial.nSuccesCode = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";

            if (adOption.isDirect()) {
                baseInterstitial.show();
            } else {
                baseInterstitial.loadAd();
            }
        }

        @Override
        public void c(o_2 interstitialAd) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onClosedInterstitialAd");
            baseInterstitial.loadClose();
        }
    };
}
