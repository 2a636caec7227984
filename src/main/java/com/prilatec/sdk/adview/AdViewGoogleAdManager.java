/*
 * Reuses AdViewGoogleAdMob's loading and changes only the network id passed up and the type of
 * request built.
 */
package com.prilatec.sdk.adview;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * Loads a Google AdManager banner into BaseAdView: AdViewGoogleAdMob's work under the Ad Manager network id, with an Ad Manager request.
 */
public class AdViewGoogleAdManager extends AdViewGoogleAdMob {
    public AdViewGoogleAdManager() {
        super("41350b05-4415-44b2-8e17-b5fe52d1bd6e");
    }

    /**
     * AdManagerAdRequest is an AdRequest, so loadAdview passes it to loadAd unchanged.
     */
    @Override
    protected AdRequest newRequest() {
        return new AdManagerAdRequest.Builder().build();
    }
}
