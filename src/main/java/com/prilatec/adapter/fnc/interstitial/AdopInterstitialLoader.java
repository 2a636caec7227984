/*
 * Checks that an ad entry carries an HTML creative and reports the outcome to a BaseInterstitial.
 * load stores the entry, option and ARPM entry, and reports no-fill when the ad code is null or
 * lacks an HTML doctype. Otherwise it records the success code and either shows at once or reports
 * loaded, depending on the option's direct flag. showAd must follow a successful load: it hands
 * the interstitial to the web-view activity through that class's static field, starts the activity
 * with the ad code, then reports the ad shown and labels it.
 */
package com.prilatec.adapter.fnc.interstitial;

import android.content.Context;
import android.content.Intent;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;

public class AdopInterstitialLoader {
    private BaseInterstitial interstitial;
    private Context context;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption adOption = null;

    public AdopInterstitialLoader() {
    }

    public void showAd() {
        Intent intent = new Intent(context, InterstitialAdopActivity.class);
        intent.putExtra("adopAdCode",adEntry.getAdcode());
        InterstitialAdopActivity.interstitial = interstitial;
        interstitial.getCurrentActivity().startActivity(intent);

        AdLogger.log("2d4833cf-330b-11e8-bbc3-02c31b446301", "interstitial AD loaded.");

        interstitial.showAd();

        interstitial.mArpmLabel.labelInInterstitial(arpmEntry, interstitial,"2d4833cf-330b-11e8-bbc3-02c31b446301");
    }

    public String load(final BaseInterstitial interstitial, final AdEntry adEntry , AdOption adOption, ARPMEntry arpmEntry) {

        this.arpmEntry = arpmEntry;
        this.adOption = adOption;
        this.adEntry = adEntry;

        try {
            this.interstitial = interstitial;
            context = interstitial.getContext();

            if(adEntry.getAdcode() == null || !adEntry.getAdcode().contains("<!DOCTYPE html>")) {
                AdLogger.log("2d4833cf-330b-11e8-bbc3-02c31b446301", "no ad");
                interstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {

                interstitial.nSuccesCode = "2d4833cf-330b-11e8-bbc3-02c31b446301";
                if (this.adOption.isDirect()) {
                    interstitial.show();
                } else {
                    interstitial.loadAd();
                }
            }
        } catch (Exception e) {
            // Any exception thrown here is reported as a general failure, which is kept apart from
            // the no-fill case above.
            AdLogger.log("2d4833cf-330b-11e8-bbc3-02c31b446301", "Exception Adop loadInterstitial : "+e.getMessage());

            interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return "2d4833cf-330b-11e8-bbc3-02c31b446301";
    }
}
