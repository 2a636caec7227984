/*
 * Interstitial event callbacks for loaded, shown, closed and failed, all without arguments.
 */
package com.prilatec.sdk.interstitial;

public interface InterstitialListener {
    void onLoadAd();

    void onShowAd();

    void onCloseAd();

    void onFailedAd();
}
