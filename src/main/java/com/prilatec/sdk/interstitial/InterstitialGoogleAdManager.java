/*
 * Uses the same load, show and callback flow as its parent; only the network id it reports and the
 * request type differ.
 */
package com.prilatec.sdk.interstitial;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * Loads one Google AdManager interstitial for BaseInterstitial: InterstitialGoogleAdMob's work under the Ad Manager network id, with an Ad Manager request.
 */
public class InterstitialGoogleAdManager extends InterstitialGoogleAdMob {
    public InterstitialGoogleAdManager() {
        super("41350b05-4415-44b2-8e17-b5fe52d1bd6e");
    }

    @Override
    protected AdRequest newRequest() {
        // AdManagerAdRequest extends AdRequest, so the parent's load call takes it unchanged.
        return new AdManagerAdRequest.Builder().build();
    }
}
