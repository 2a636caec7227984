/*
 * Offerwall callbacks for load, show, failure and close, all without arguments.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallAdListener {
    void onLoadAd();

    void onShowAd();

    void onFailedAd();

    void onCloseAd();
}
